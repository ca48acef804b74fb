/*
 * On each content change, asks the launcher activity to refresh missed calls, ignoring the change
 * once the activity has been collected.
 */
package com.peldarex.ilauncher;

import android.database.ContentObserver;
import android.os.Handler;

import java.lang.ref.WeakReference;

class CallLogObserver extends ContentObserver
{
	private WeakReference activityRef;
	

	public CallLogObserver(LauncherActivity activity, Handler handler)
    {
		super(handler);
		// Weak, so the observer alone does not keep the activity alive.
		activityRef = new WeakReference(activity);
    }

	@Override
	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);
		LauncherActivity activity = (LauncherActivity)activityRef.get();
		if (activity != null)
		{
			activity.refreshMissedCalls();
		}
	}
}
