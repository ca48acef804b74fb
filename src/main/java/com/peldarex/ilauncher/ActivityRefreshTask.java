/*
 * Runnable that asks the launcher activity to preload its neighbouring pages when it runs.
 */
package com.peldarex.ilauncher;

class ActivityRefreshTask implements Runnable {
    final LauncherActivity activity;

    ActivityRefreshTask(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.preloadNeighborPages();
    }
}
