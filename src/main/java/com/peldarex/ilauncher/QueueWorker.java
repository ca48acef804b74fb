/*
 * Background loop for a TaskQueue: runs onStart, then takes Runnables from the front of the queue
 * and runs them in order. Under the queue lock, an empty queue runs onFinish and clears
 * owner.worker.
 */
package com.peldarex.ilauncher;

import android.os.AsyncTask;

class QueueWorker extends AsyncTask<Void, Void, Void> {
	final TaskQueue owner;

	QueueWorker(TaskQueue queue) {
		super();
		this.owner = queue;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (owner.onStart != null) {
			owner.onStart.run();
		}

		while (true) {
			Runnable cb;
			synchronized (owner.queue) {
				if (owner.queue.size() == 0) {
					// 다 끝났으면 알리고,
					if (owner.onFinish != null) {
						owner.onFinish.run();
					}

					// 실행 중인 Worker가 없음을 표시한다.
					owner.worker = null;
					return null;
				}

				cb = (Runnable)owner.queue.remove(0);
			}

			// Runs outside the lock, so enqueue can add work while a callback is running.
			cb.run();
		}
	}
}
