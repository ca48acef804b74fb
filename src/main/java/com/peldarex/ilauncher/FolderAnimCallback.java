package com.peldarex.ilauncher;

import android.view.View;

/**
 * Runs when a folder closes: drops the folder if it ended empty, shows the dock again and settles
 * any icon still fading out.
 */
class FolderAnimCallback implements PageListener
{
	final LauncherController owner;
	private final boolean animate;
	private final boolean keepState;
	private final ItemPage folder;
	
	FolderAnimCallback(
			LauncherController controller, boolean animateFlag, boolean flag, ItemPage page)
	{
		owner = controller;
		animate = animateFlag;
		keepState = flag;
		folder = page;
	}
	
	@Override
	public void onPageSelected(FolderInfo v, boolean cancelled)
	{
		// An empty folder is removed here, so callers never see a closed folder with no items.
		if (v.getItemCount() == 0)
		{
			owner.launcher.pageState.saveFolder(v);
		}
		
		owner.launcher.dockBar.setVisibility(View.VISIBLE);
		
		if (animate)
		{
			owner.launcher.appContainer.ensureWallpaper();
		}
		
		{
			if (owner.launcher.folderController.isSettling())
			{
				Runnable r;
				if (cancelled)
				{
					r = new PendingRemovalRunnable(this, keepState);
				}
				else
				{
					r = new RemoveItemRunnable(this, folder, keepState);
				}
				
				// While a drop is still pending the cleanup waits for the animation; otherwise it
				// runs at once.
				if (owner.launcher.dragController.hasItem())
				{
					if (owner.launcher.dragController.isDropPending())
					{
						owner.launcher.pageState.scrollToDropPage(true, r);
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
		
		// Cleared after the cleanup is scheduled, so the folder stays marked selected while the
		// runnables are built.
		v.selected = false;
		
		owner.launcher.screenState = 0;
	}
}
