package com.peldarex.ilauncher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound by other apps to ask whether the launcher is ready.
 */
public class LauncherService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder built around this service.
		return new ActivityRunningCheck(this);
	}
}
