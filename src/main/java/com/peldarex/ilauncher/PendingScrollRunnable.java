package com.peldarex.ilauncher;

/**
 * Unless the pages already show the first or last app page, trims empty slots and moves one page
 * back (toPrevious) or on, running the pending action only once.
 */
class PendingScrollRunnable implements Runnable
{
	final LauncherController owner;
	
	public boolean toPrevious;
	public Runnable pending;
	
	PendingScrollRunnable(LauncherController controller)
    {
    	owner = controller;
    }
	
	@Override
	public void run()
	{
		int scroll = owner.launcher.scrollContainer.getScrollX();
		
		if (toPrevious)
		{
			int width = owner.launcher.pageWidth;
			if (scroll > width)
			{
				owner.launcher.getCurrentItemPage().removeNullIcons();
				owner.launcher.scrollToPreviousPage(0, 1, pending);
				pending = null;
			}
		}
		else
		{
			// With four children this is two page widths, the start of the last page.
			int startX = (owner.launcher.pagesLayout.getChildCount() - 2) * owner.launcher.pageWidth;
			if (scroll < startX)
			{
				owner.launcher.getCurrentItemPage().removeNullIcons();
				owner.launcher.scrollToNextPage(0, 1, pending);
				pending = null;
			}
		}
	}
}
