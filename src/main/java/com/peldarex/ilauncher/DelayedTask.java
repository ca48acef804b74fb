/*
 * Posts itself to the given Handler with a delay as soon as it is constructed. When it fires,
 * run() drops the handler and runs the wrapped task. cancel() clears the task, so a run() that is
 * still pending does nothing.
 */
package com.peldarex.ilauncher;

import android.os.Handler;

public class DelayedTask implements Runnable {
	public DelayedTask(Handler handler, int delay, Runnable task) {
		this.handler = handler;
		handler.postDelayed(this, delay);
		this.task = task;
	}

	private Handler handler;
	private Runnable task;

	public void cancel() {
		if (handler != null) {
			if (task != null)
				handler.removeCallbacks(task);
			handler = null;
		}
		task = null;
	}

	@Override
	public void run() {
		handler = null;
		if (task != null) {
			task.run();
			task = null;
		}
	}
}
