/*
 * Runnable that puts the activity into search mode first and then runs the callback, which may be
 * null.
 */
package com.peldarex.ilauncher;

class RefreshTask implements Runnable {
    final LauncherActivity activity;
    private final Runnable callback;

    RefreshTask(LauncherActivity activity, Runnable callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        activity.enableSearchMode();
        if (callback != null)
            callback.run();
    }
}
