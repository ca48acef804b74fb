/*
 * Runnable posted by OrientationRelayout to scroll to the page again, using the pageWidth that is
 * current when it runs.
 */
package com.peldarex.ilauncher;

class ScrollToPageTask implements Runnable {
    final OrientationRelayout relayout;
    private final int page;

    ScrollToPageTask(OrientationRelayout relayout, int page) {
        this.relayout = relayout;
        this.page = page;
    }

    @Override
    public void run() {
        relayout.activity.scrollContainer.scrollTo(page * relayout.activity.pageWidth, 0);
    }
}
