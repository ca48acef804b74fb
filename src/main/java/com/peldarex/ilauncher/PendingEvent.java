/*
 * One queued broadcast, its action and package list, replayed by flushPending.
 */
package com.peldarex.ilauncher;

final class PendingEvent {
	public String action;
	public String[] packages;
	final ExternalAppsReceiver receiver;

	PendingEvent(ExternalAppsReceiver receiver) {
		this.receiver = receiver;
	}
}
