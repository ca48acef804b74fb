/*
 * Turns horizontal flings into page changes on the launcher's pager; only onFling acts, and the
 * other gesture callbacks return false or do nothing. A fast rightward fling pages back, or,
 * before the first app page with the search page off, runs a short momentum scroll followed by
 * ScrollSnapRunnable. A leftward fling pages forward, or past the last page runs a momentum scroll
 * followed by ScrollToRunnable back to that page.
 */
package com.peldarex.ilauncher;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FlingListener implements GestureDetector.OnGestureListener
{
    final LauncherActivity activity;

    FlingListener(LauncherActivity activity)
    {
        this.activity = activity;
    }

    public boolean onDown(MotionEvent event)
    {
        return false;
    }

    public void onShowPress(MotionEvent event)
    {
    }

    public boolean onSingleTapUp(MotionEvent event)
    {
        return false;
    }

    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY)
    {
        return false;
    }

    public void onLongPress(MotionEvent event)
    {
    }

    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
    {
        int scrollX;
        boolean handled = true;
        // Flings at or below 100 px/s horizontally are reported unhandled.
        if(Math.abs(velocityX) <= 100.0F)
            return false;

        scrollX = activity.scrollContainer.getScrollX();
        if(velocityX > 0.0F)
        {
            // Paging back is allowed when the search page is on or the scroll is at or past the
            // first app page.
            if(activity.controller.searchPageEnabled || scrollX >= activity.pageWidth)
                activity.scrollToPreviousPage(0.0F, 2, null);
            else
            {
                // Momentum distance is velocity/32 against the fling, over 225 ms; e.g. velocityX
                // 1600 moves the scroll 50 px left before the snap runs.
                activity.scroller.startScroll(scrollX, 0, (int)(-velocityX / 32F), 0, 225);
                ScrollSnapRunnable snap = new ScrollSnapRunnable(this);
                new FlingRunnable(activity, snap).start(activity.scroller);
            }
        } else
        {
            int maxX;
            if(velocityX < 0.0F)
            {
                // maxX is the scroll position of the last page in range; e.g. 5 children and
                // pageWidth 720 give 3 × 720 = 2160.
                maxX = (activity.pagesLayout.getChildCount() - 2) * activity.pageWidth;
                if(scrollX > maxX) {
                    activity.scroller.startScroll(scrollX, 0, (int)(-velocityX / 32F), 0, 225);
                    ScrollToRunnable scrollTo = new ScrollToRunnable(this, maxX);
                    new FlingRunnable(activity, scrollTo).start(activity.scroller);
                } else {
                    activity.scrollToNextPage(0.0F, 2, null);
                }
            }
        }
        return handled;
    }
}
