/*
 * One queued package broadcast, its action and package name, waiting for
 * PackageChangeReceiver.flushPendingEvents.
 */
package com.peldarex.ilauncher;

class PendingPackageEvent {
    public String packageName;
    public String action;
    final PackageChangeReceiver receiver;

    PendingPackageEvent(PackageChangeReceiver receiver) {
        super();
        this.receiver = receiver;
    }
}
