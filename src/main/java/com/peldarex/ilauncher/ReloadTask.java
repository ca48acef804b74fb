/*
 * Runnable with the same steps as RefreshTask: it enables search mode, then runs the optional
 * callback.
 */
package com.peldarex.ilauncher;

class ReloadTask implements Runnable {
    final LauncherActivity activity;
    private final Runnable callback;

    ReloadTask(LauncherActivity activity, Runnable callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        activity.enableSearchMode();
        if (callback != null) {
            callback.run();
        }
    }
}
