/*
 * Runs after a fling's momentum scroll and snaps forward to the next page boundary over 450 ms;
 * e.g. scrollX 300 with pageWidth 720 scrolls 420 px to 720, and at an exact boundary it scrolls a
 * full page.
 */
package com.peldarex.ilauncher;

class ScrollSnapRunnable implements Runnable
{
    final FlingListener flingListener;

    ScrollSnapRunnable(FlingListener flingListener)
    {
        this.flingListener = flingListener;
    }

    public void run()
    {
        int scrollX = flingListener.activity.scrollContainer.getScrollX();
        int offset = scrollX % flingListener.activity.pageWidth;
        flingListener.activity.flingScroller.startScroll(scrollX, 0, flingListener.activity.pageWidth - offset, 0, 450);
        new FlingRunnable(flingListener.activity, null).start(flingListener.activity.flingScroller);
    }
}
