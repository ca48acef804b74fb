package com.peldarex.ilauncher;

/**
 * One queued package broadcast, with its action and changed package list, kept until flushPending.
 */
final class PendingEvent {
	public String action;
	public String[] packages;
	final PackageChangeReceiver2 receiver;

	PendingEvent(PackageChangeReceiver2 receiver) {
		this.receiver = receiver;
	}
}
