/*
 * Ends a wallpaper fade: a start time of -1 makes getFadeAlpha return a full 255.
 */
package com.peldarex.ilauncher;

class ClearFadeRunnable implements Runnable
{
	final WallpaperController owner;
	ClearFadeRunnable(WallpaperController controller)
    {
    	owner = controller;
    }
	
	@Override
	public void run()
	{
		owner.fadeStartTime = -1;
	}
}
