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
	private final IconPageView folder;
	
	FolderAnimCallback(
			LauncherController controller, boolean animateFlag, boolean flag, IconPageView page)
	{
		owner = controller;
		animate = animateFlag;
		keepState = flag;
		folder = page;
	}
	
	@Override
	public void onPageSelected(IconFolder v, boolean cancelled)
	{
		// An empty folder is removed here, so callers never see a closed folder with no items.
		if (v.isEmpty())
		{
			owner.launcher.iconUpdater.removeFolder(v);
		}
		
		owner.launcher.dockBar.setVisibility(View.VISIBLE);
		
		if (animate)
		{
			owner.launcher.appContainer.refresh();
		}
		
		{
			if (owner.launcher.folderController.isOpen())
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
				if (owner.launcher.dragController.isDragging())
				{
					if (owner.launcher.dragController.isDropPending())
					{
						owner.launcher.pageState.postAfterAnimation(true, r);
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
