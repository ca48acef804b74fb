/*
 * On each content change, queries the missed call count through the activity, if it is still
 * reachable. Only when the count is non-negative and differs from the stored one does it store the
 * count and push it to the counters.
 */
package com.peldarex.ilauncher;

import android.database.ContentObserver;
import android.os.Handler;

import java.lang.ref.WeakReference;

class MissedCallObserver extends ContentObserver
{
	private WeakReference activityRef;
	

	public MissedCallObserver(LauncherActivity activity, Handler handler)
    {
		super(handler);
		activityRef = new WeakReference(activity);
    }

	@Override
	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);
		LauncherActivity activity = (LauncherActivity)activityRef.get();
		if (activity != null)
		{
			int count = activity.queryMissedCallCount();
			if (count >= 0)
			{
				if (count != activity.counters.missedCalls)
				{
					activity.counters.missedCalls = count;
					// The dialer's counter is the one used for missed calls here.
					activity.updateCounters(AppCategoryMatcher.CATEGORY_DIALER, count);
				}
			}
		}
	}
}
