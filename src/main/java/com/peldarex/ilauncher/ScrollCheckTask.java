/*
 * Runnable that waits for the dock bar to match the page width, then starts the resume animation.
 * The animation runs on the current page and the dock bar, and a ScrollDoneTask carries the
 * refresh flag as its completion.
 */
package com.peldarex.ilauncher;

class ScrollCheckTask implements Runnable {
    final LauncherActivity activity;
    private final boolean animated;
    private final boolean refreshWhenDone;

    ScrollCheckTask(LauncherActivity activity, boolean animated, boolean refreshWhenDone) {
        this.activity = activity;
        this.animated = animated;
        this.refreshWhenDone = refreshWhenDone;
    }

    @Override
    public void run() {
        // A width different from pageWidth means layout has not caught up yet; this reposts with
        // no retry limit.
        if (activity.dockBar.getWidth() != activity.pageWidth) {
            activity.handler.post(this);
        } else {
            int page = activity.getCurrentPageIndex();
            ItemPage p = activity.getPage(page);
            // With no current page, no animation starts and ScrollDoneTask never runs.
            if (p != null) {
                ScrollDoneTask task = new ScrollDoneTask(this, refreshWhenDone);
                activity.resumeAnimation.start(p, activity.dockBar, animated, task);
            }
        }
    }
}
