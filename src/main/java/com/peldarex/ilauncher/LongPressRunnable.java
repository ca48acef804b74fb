/*
 * Runs when longPressTimer elapses: clears the timer field, and if a press is still pending on a
 * page with a selected icon, enters edit mode when needed and starts dragging that icon. A release
 * or move past touch slop before 600 ms cancels the timer, so a short tap never gets here.
 */
package com.peldarex.ilauncher;

class LongPressRunnable implements Runnable
{
    final LauncherTouchListener touchListener;

    LongPressRunnable(LauncherTouchListener touchListener)
    {
        this.touchListener = touchListener;
    }

    public void run()
    {
        touchListener.longPressTimer = null;
        if(touchListener.activity.pendingPageIndex >= 0)
        {
            ItemPage appPage = touchListener.activity.getPage(touchListener.activity.pendingPageIndex);
            int index = -1;
            if(appPage != null)
                index = appPage.getSelectedIndex();
            if(index >= 0)
            {
                if (!touchListener.activity.editMode.isActive())
                    touchListener.activity.editMode.begin();
                touchListener.beginDrag(appPage, index);
            }
        }
    }
}
