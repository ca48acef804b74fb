/*
 * Runs when a fade out ends: sets the panel state to 0, clears the fade start time and resumes
 * every existing app page, 1 through the app page count.
 */
package com.peldarex.ilauncher;

class ResetWallpaperRunnable implements Runnable 
{
	final WallpaperController owner;
	
	ResetWallpaperRunnable(WallpaperController controller)
	{
		owner = controller;
	}
	
	@Override
	public void run()
	{
		owner.state.setState(0);
		
		owner.fadeStartTime = -1;
		
		int count = owner.pages.getAppPageCount();
        
		for (int i = 1; i <= count; i++)
		{
			ItemPage page = owner.pages.getPage(i);
			if (page != null)
			{
				page.resume();
			}
		}
	}
}
