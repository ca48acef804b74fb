package com.peldarex.ilauncher;

import android.content.DialogInterface;

/**
 * Deletes a folder shortcut: from the dock if it is there, else from the first page holding it,
 * then frees it and its stored record.
 */
class RemoveFolderClickListener implements android.content.DialogInterface.OnClickListener
{
	final LauncherController owner;
	
	private final ShortcutInfo folderItem;
	
	RemoveFolderClickListener(LauncherController controller, ShortcutInfo shortcut)
	{
		owner = controller;
		folderItem = shortcut;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (!owner.launcher.dockBar.removeIcon(folderItem))
		{
			ItemPage hp;
			// Starts at 1 and stops one short of the child count, so the first and last children
			// are never searched.
			for (int i = 1; i < owner.launcher.pagesLayout.getChildCount() - 1; i++)
			{
				hp = owner.launcher.getPage(i);
				if (hp.removeIcon(folderItem))
				{
					break;
				}
			}
		}
		owner.launcher.dockDropTarget.detachFrom(folderItem);
		folderItem.clearBitmaps();
		// The id is read after clearBitmaps, so clearBitmaps must leave the id in place.
		owner.launcher.labelStore.deleteShortcut(folderItem.id);
	}
}
