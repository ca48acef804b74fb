/*
 * Updates launcher items when apps on external storage change state. onReceive either handles a
 * broadcast at once or, while iconLoadTask is set, queues it as a PendingEvent until flushPending
 * replays the queue in order. The available action restores matching items inside one database
 * transaction and then removes those still unavailable. Any other action grays out the items of
 * each listed package and cancels the idle timeout.
 */
package com.peldarex.ilauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Vector;

class ExternalAppsReceiver extends BroadcastReceiver {
	final LauncherActivity launcher;
	/**
	 * Queue of PendingEvent objects; set to null by flushPending, after which every broadcast is
	 * handled at once.
	 */
	private Vector pendingEvents;

	ExternalAppsReceiver(LauncherActivity launcher) {
		this.pendingEvents = new Vector();
		this.launcher = launcher;
	}

	private boolean hasPackage(String pckg) {
		// One-element array lets RestoreVisitor report back; it becomes true when any non-shortcut
		// item matches the package.
		final Boolean[] found = { Boolean.valueOf(false) };
		this.launcher.applyFilter(new RestoreVisitor(this, pckg, found));
		return found[0].booleanValue();
	}

	private void markUnavailable(String pckg) {
		launcher.applyFilter(new UnavailableVisitor(this, pckg));
	}

	public void flushPending() {
		for (Object event : this.pendingEvents) {
			final PendingEvent pendingEvent = (PendingEvent) event;
			dispatchChange(pendingEvent.action, pendingEvent.packages);
		}
		this.pendingEvents = null;
	}

	private void dispatchChange(String action, String[] packages) {
		if (action.equals(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE)) {
			this.launcher.database.beginTransaction();
			try {
				for (String pckg : packages) {
					// Packages with no matching item are passed to packageReceiver.updatePackage
					// instead.
					if (!this.hasPackage(pckg)) {
						this.launcher.packageReceiver.updatePackage(pckg, false);
					}
				}
				// Runs after the restores, so only items still marked unavailable are removed from the
				// label store.
				this.launcher.applyFilter(new RemoveHiddenVisitor(this));
				this.launcher.database.setTransactionSuccessful();
			} finally {
				// endTransaction runs in finally, so the transaction is closed even when a step
				// throws.
				this.launcher.database.endTransaction();
			}
			this.launcher.scheduleIdleTimeout();
			this.launcher.refreshAllPages();
		} else {
			this.launcher.handler.removeCallbacks(this.launcher.idleTimeoutTask);
			for (final String pckg: packages) {
				markUnavailable(pckg);
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
		final String action = intent.getAction();
		// Events that arrive while iconLoadTask is set are queued and replayed in arrival order by
		// flushPending.
		if (this.launcher.iconLoadTask != null && this.pendingEvents != null) {
			final PendingEvent event = new PendingEvent(this);
			event.packages = packages;
			event.action = action;
			this.pendingEvents.add(event);
		} else {
			dispatchChange(action, packages);
		}
	}
}
