/*
 * Queues position-saving tasks and runs them in order off the UI thread through a QueueWorkerTask.
 * The pending vector serves as both the shared queue and the lock. enqueue starts a worker only
 * when none exists, and each worker starts a successor while tasks remain.
 */
package com.peldarex.ilauncher;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PositionSaver {
	LauncherDatabase database;
	Vector pending;
	QueueWorkerTask worker;
	boolean cancelled = false;
	
	public PositionSaver(LauncherDatabase database){
		this.database = database;
		pending = new Vector();
	}
	
	public void enqueueIcons(IconListSource ls, int pageno){
		ls.setMessed(false);
		List iconlist = ls.getMainIconList();
		ItemLoadTask task = new ItemLoadTask(this, iconlist, pageno);
		
		enqueue(task);
	}
	
	public void enqueueList(FolderInfo folderInfo) {
		folderInfo.setMessed(false);
		final List list = folderInfo.getMainIconList();
		GroupLoadTask task = new GroupLoadTask(this, list, folderInfo.folderId);
		enqueue(task);
	}

	/**
	 * Sets cancelled so the worker does not start a successor, waits for the running worker and
	 * ignores its failures, then runs any remaining tasks synchronously on the calling thread.
	 */
	public void cancelAll() {
		cancelled = true;
		if (worker != null) {
			try {
				worker.get();
			} catch (Throwable t) {}
			worker = null;
		}
		drainQueue();
	}

	
	private void enqueue(LoadTask task) {
		synchronized (pending) {
			// a newer task for the same target replaces the pending one
			for (Iterator iter = pending.iterator(); iter.hasNext();) {
				LoadTask o = (LoadTask) iter.next();
				if (o.equals(task)) {
					pending.remove(o);
					break;
				}
			}

			pending.add(task);
			if (worker == null) {
				worker = new QueueWorkerTask(this);
				worker.execute();
			}
		}
	}
	
	/**
	 * Each task is removed under the lock but executed outside it, so enqueue is never blocked by
	 * a database write.
	 */
	final void drainQueue() {
		while (true) {
			LoadTask task;
			synchronized (pending) {
				if (pending.isEmpty()) return;
				task = (LoadTask)pending.remove(0);
			}
			if (task != null) task.execute();
		}
	}
}
