/*
 * Reacts to screen broadcasts while the activity is not paused. If the keyguard is locked, it
 * starts the lock transition, closing any open folder first in state 4, except in state 2 or in
 * state 5 without the user-present action. If unlocked, a user-present broadcast fades the
 * springboard in when it is not visible.
 */
package com.peldarex.ilauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class ScreenReceiver extends BroadcastReceiver
{
    final LauncherActivity activity;

    ScreenReceiver(LauncherActivity activity)
    {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent)
    {
        if(!activity.paused)
        {
            boolean isUserPresent = intent.getAction().equals("net.norteza.ilocker.action.USER_PRESENT");
            if(activity.wallpaperController.getKeyguardState().isLocked())
            {
                if((isUserPresent || activity.screenState != 5) && activity.screenState != 2)
                {
                    if(activity.screenState == 4)
                        activity.controller.closeOpenFolder(true, true);
                    activity.beginTransition(true, false);
                }
            } else
            if(isUserPresent && activity.springboardContainer.getVisibility() != View.VISIBLE)
                activity.fadeInSpringboard();
        }
    }
}
