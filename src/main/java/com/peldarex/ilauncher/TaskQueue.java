package com.peldarex.ilauncher;

import android.os.AsyncTask;

import java.util.Vector;

/**
 * Runs queued callbacks one at a time on a single background worker.
 */
public class TaskQueue {
	Vector queue = new Vector();
	AsyncTask worker = null;
	Runnable onStart, onFinish;

	public void enqueue(ArgRunnable cb) {
		// 큐에 처음 들어온 것이고 Worker가 없으면 Worker를 시작해야 한다.
		synchronized (queue) {
			queue.add(cb);
			// The worker clears itself under the same lock when the queue is empty, so a new one
			// starts exactly then.
			if (queue.size() == 1 && worker == null) {
				worker = new QueueWorker(this);
				((QueueWorker) worker).execute();
			}
		}
	}

	public void dispatch(Object... args) {
		synchronized (queue) {
			int size = queue.size();
			for (int i = 0; i < size; i++) {
				ArgRunnable cb = (ArgRunnable) queue.get(i);
				// 돌아온 값이 true이면 지금 것을 처리하고 자시 리스트를 빠져나와야 한다.
				if (cb.execute(args)) {
					queue.remove(i);
					break;
				}
			}
		}
	}

	public void waitForWorker() {
		AsyncTask w = worker;
		if (w != null) {
			try {
				// Blocks until the worker ends; failures and interruption are ignored.
				w.get();
			} catch (Throwable e) {
			}
		}
	}

	public void clearQueue() {
		synchronized (queue) {
			queue.clear();
		}
	}
}
