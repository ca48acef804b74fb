package com.peldarex.ilauncher;

import android.content.DialogInterface;

/**
 * Deletes a shortcut: from the dock if it is there, else from the first page holding it,
 * then frees it and its stored record.
 */
class RemoveShortcutClickListener implements android.content.DialogInterface.OnClickListener
{
	final LauncherController owner;
	
	private final ShortcutInfo shortcut;
	
	RemoveShortcutClickListener(LauncherController controller, ShortcutInfo shortcut)
	{
		owner = controller;
		this.shortcut = shortcut;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// removeIcon reports whether the shortcut was there; pages are searched only when the dock
		// did not hold it.
		if (!owner.launcher.dockBar.removeIcon(shortcut))
		{
			ItemPage page;
			// Starts at 1 and stops one short of the child count, so the first and last children
			// are never searched.
			for (int i = 1; i < owner.launcher.pagesLayout.getChildCount() - 1; i++)
			{
				page = owner.launcher.getPage(i);
				if (page.removeIcon(shortcut))
				{
					// Stops at the first page that held it, so a copy on a later page stays.
					break;
				}
			}
		}
		// These cleanup steps run even when no dock or page held the shortcut.
		owner.launcher.drawParams.detachFrom(shortcut);
		shortcut.clearBitmaps();
		// The id is read after clearBitmaps, so clearBitmaps must leave the id in place.
		owner.launcher.database.deleteShortcut(shortcut.id);
	}
}
