/*
 * Runs after a fling's momentum scroll and animates the pager from where it stopped to targetX
 * over 450 ms; FlingListener passes the last page's position so an overscroll springs back.
 */
package com.peldarex.ilauncher;

class ScrollToRunnable implements Runnable
{
    final FlingListener flingListener;
    private final int targetX;

    ScrollToRunnable(FlingListener flingListener, int targetX)
    {
        this.flingListener = flingListener;
        this.targetX = targetX;
    }

    public void run()
    {
        int scrollX = flingListener.activity.scrollContainer.getScrollX();
        flingListener.activity.flingScroller.startScroll(scrollX, 0, targetX - scrollX, 0, 450);
        new FlingRunnable(flingListener.activity, null).start(flingListener.activity.flingScroller);
    }
}
