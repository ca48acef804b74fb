/*
 * When a folder closes, deletes it if empty, shows the dock and, if asked, ensures the wallpaper.
 * In edit mode it then removes the fading icon, from the dock when fromDock is set, else from the
 * page. Last it deselects the folder and sets screen state 0.
 */
package com.peldarex.ilauncher;

import android.view.View;

class FolderAnimCallback implements PageListener
{
	final LauncherController owner;
	private final boolean ensureWallpaper;
	private final boolean immediate;
	private final ItemPage page;
	
	FolderAnimCallback(
			LauncherController controller, boolean ensureWallpaper, boolean immediate, ItemPage page)
	{
		owner = controller;
		this.ensureWallpaper = ensureWallpaper;
		this.immediate = immediate;
		this.page = page;
	}
	
	@Override
	public void onFolderClosed(FolderInfo folder, boolean fromDock)
	{
		if (folder.getItemCount() == 0)
		{
			owner.launcher.controller.deleteFolder(folder);
		}
		
		owner.launcher.dockBar.setVisibility(View.VISIBLE);
		
		if (ensureWallpaper)
		{
			owner.launcher.wallpaperController.ensureWallpaper();
		}
		
		{
			if (owner.launcher.editMode.isActive())
			{
				Runnable r;
				if (fromDock)
				{
					r = new PendingRemovalRunnable(this, immediate);
				}
				else
				{
					r = new RemoveItemRunnable(this, page, immediate);
				}
				
				// With a drop pending, the removal runs after the dragged item is dropped;
				// otherwise it runs at once.
				if (owner.launcher.dragController.hasItem())
				{
					if (owner.launcher.dragController.isDropPending())
					{
						owner.launcher.controller.dropDraggedItem(true, r);
					}
					else
					{
						r.run();
					}
				}
				else
				{
					r.run();
				}
			}
		}
		
		folder.selected = false;
		
		owner.launcher.screenState = 0;
	}
}
