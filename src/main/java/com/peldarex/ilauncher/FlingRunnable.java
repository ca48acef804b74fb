/*
 * If the activity reports scrolling, start cancels the active fling, then registers and posts this
 * one. Each frame scrolls the container to the scroller's x, tells the optional listener, and
 * reposts until the scroller stops or reaches its final x. Finishing updates the page indicator,
 * clears the active fling and runs the finish action. A cancelled fling only updates the indicator
 * when its queued post runs.
 */
package com.peldarex.ilauncher;

import android.widget.Scroller;

/**
 * Moves the pages one frame per handler post, following a Scroller; only one runs at a time, kept
 * as the activity's active fling.
 */
class FlingRunnable implements Runnable 
{
    private Scroller scroller;
    final LauncherActivity activity;
    private boolean cancelled;
    private Runnable onFinish;

    public ScrollListener listener;
    
    private boolean ignoreTarget;

    public FlingRunnable(LauncherActivity launcher) 
    {
    	activity = launcher;
        cancelled = false;
        ignoreTarget = false;
    }
    
    public FlingRunnable(LauncherActivity launcher, Runnable run)
    {
    	activity = launcher;
        cancelled = false;
        ignoreTarget = false;
        onFinish = run;
    }

    public void cancel() 
    {
        scroller.forceFinished(true);
        
        activity.activeFling = null;
        
        // Dropped so the finish action never runs for a cancelled fling.
        onFinish = null;
        cancelled = true;
    }

    public boolean isFinished() 
    {
        return scroller.isFinished();
    }

    public void start(Scroller scroller) 
    {
    	if (activity.isScrolling())
    	{
    		activity.activeFling.cancel();
    	}
    	this.scroller = scroller;
    	activity.activeFling = this;
        activity.handler.post(this);
    }

    @Override
    public void run() 
    {
    	if (cancelled)
    	{
    		activity.updatePageIndicator();
    		return;
    	}
    	
        if (!scroller.computeScrollOffset())
        {
        	finish();
        }
        else 
        {
            int x = scroller.getCurrX();
            
            activity.scrollContainer.scrollTo(x, 0);
            
            if (listener != null)
            {
            	listener.onScroll(x);
            }

            // Ends as soon as the final x is reached rather than waiting out the scroller's
            // duration.
            if (!ignoreTarget && scroller.getCurrX() == scroller.getFinalX()) 
            {
                finish();
            } 
            else 
            {
                activity.handler.post(this);
            }
        }
    }
    
    private void finish()
    {
    	activity.updatePageIndicator();

        activity.activeFling = null;
        
        if (onFinish != null)
        {
        	onFinish.run();
        	// Cleared after running, so a repeated finish cannot run the action twice.
        	onFinish = null;
        }
    }
}
