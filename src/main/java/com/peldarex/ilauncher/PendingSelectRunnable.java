/*
 * Runs when selectTimer elapses in edit mode: clears the field and, if a press is still pending,
 * starts dragging the page's selected icon through beginDrag. The page is read without a null
 * check, so pendingPageIndex must name an existing page.
 */
package com.peldarex.ilauncher;

class PendingSelectRunnable implements Runnable
{
    final LauncherTouchListener touchListener;

    PendingSelectRunnable(LauncherTouchListener touchListener)
    {
        this.touchListener = touchListener;
    }

    public void run()
    {
        touchListener.selectTimer = null;
        if(touchListener.activity.pendingPageIndex >= 0)
        {
            ItemPage appPage = touchListener.activity.getPage(touchListener.activity.pendingPageIndex);
            touchListener.beginDrag(appPage, appPage.getSelectedIndex());
        }
    }
}
