/*
 * AsyncTask that drains the position saver's queue in the background. Back on the UI thread, it
 * clears the worker slot if the queue is empty, or starts a new worker if tasks arrived in the
 * meantime; once the saver is cancelled it leaves the slot untouched.
 */
package com.peldarex.ilauncher;

import android.os.AsyncTask;

class QueueWorkerTask extends AsyncTask {
	final PositionSaver loader;
	
	QueueWorkerTask(PositionSaver loader) {
		this.loader = loader;
	}
	
	protected Object doInBackground(Object... params) {
		loader.drainQueue();
		return null;
	}
	
	protected void onPostExecute(Object result) {
		if (!loader.cancelled) {
			synchronized (loader.pending) {
				if (loader.pending.isEmpty()){ 
					loader.worker = null;
				}
				else{
					loader.worker = new QueueWorkerTask(loader);
					loader.worker.execute();
				}
			}
		}
	}
}
