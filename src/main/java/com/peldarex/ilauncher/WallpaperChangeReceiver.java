/*
 * On a wallpaper change broadcast, notifies the application, then assumes a static wallpaper and
 * reloads the background; a live one is detected later by resetIfNoWallpaper.
 */
package com.peldarex.ilauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class WallpaperChangeReceiver extends BroadcastReceiver
{
	final WallpaperController owner;
	
	WallpaperChangeReceiver(WallpaperController controller)
    {
    	owner = controller;
    }
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		((Application)context.getApplicationContext()).onWallpaperChanged();
    	
		owner.liveWallpaper = false;
		owner.loadWallpaper();
	}
}
