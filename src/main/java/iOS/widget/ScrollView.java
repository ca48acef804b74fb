/*
 * ScrollView that fills its viewport, turns on over-scroll from API 9, and replaces the platform's
 * over-scroll limits with its own. A drag may pass either end by half the view height, moving at
 * half speed once outside the range. A fling's overshoot is scaled from the recent scroll velocity
 * and fixed for the rest of that fling. onScrollChanged records the last two offsets and times for
 * that velocity and forwards each new offset to an optional OnScrollListener.
 */
package iOS.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import iOS.util.ViewUtil;

public class ScrollView extends android.widget.ScrollView
{
    private OnScrollListener scrollListener;
    /**
     * Over-scroll limit fixed for the current fling, or -1 when none is set. It is cleared when a
     * drag starts or when the offset comes back inside the scroll range.
     */
    private int overScrollTarget;
    private int scrollRange = 0;
    /**
     * The last two offsets and their uptime stamps feed getScrollVelocityY.
     */
    private int previousScrollY = 0;
    private int scrollY = 0;
    private long previousScrollTime = 0;
    private long lastScrollTime = 0;
	
	public ScrollView(Context context)
	{
		super(context);
		init();
	}
	
	public ScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public ScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	@SuppressLint("NewApi")
    private void init()
	{
	    overScrollTarget = -1;

		setVerticalFadingEdgeEnabled(false);
	    setFillViewport(true);

	    if (Build.VERSION.SDK_INT >= 9)
            setOverScrollMode(View.OVER_SCROLL_ALWAYS);
	}
	
	@TargetApi(9)
    @Override
	public void setOverScrollMode(int mode)
	{
	    super.setOverScrollMode(mode);
	    if (mode != View.OVER_SCROLL_NEVER)
	        EdgeGlowHelper.clearEdgeGlowVertical(this);
	}
	
	/*---------------------------------------------------------------------------------------------
     * Detect inputs in switch field
     *-------------------------------------------------------------------------------------------*/
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean r = super.onInterceptTouchEvent(ev);
        // Super runs first to keep its tracking, but its decision is ignored while a switch in
        // this view tree is active.
        return ViewUtil.hasActiveSwitch(this) ? false : r;
    }
    
	@TargetApi(9)
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
	{
	    this.scrollRange = scrollRangeY;
	    int distance;
	    if (!isTouchEvent) {
	        // The limit is chosen once per fling, at the first non-touch step that lands outside
	        // the range, and reused on later steps.
	        if (overScrollTarget < 0) {
	            if (scrollY < 0 || scrollY >= scrollRangeY) {
	                // scaled scroll velocity decides how far the fling over scrolls
	                float velocity = getScrollVelocityY() * 50.0f;

	                // With no measured velocity, the limit falls back to half the height and no
	                // target is stored.
	                if (velocity == 0.0f)
	                    maxOverScrollY = getHeight() / 2;
	                else {
	                    if (scrollY < 0) {
	                        // top
	                        distance = (int)Math.min(velocity, 0.0f);
	                        maxOverScrollY = -(scrollY + distance);
	                        overScrollTarget = maxOverScrollY;
	                    }
	                    else if (scrollY >= scrollRangeY) {
	                        // bottom
	                        distance = (int)Math.max(velocity, 0.0f);
	                        // For example, range 1000, scrollY 1020 and velocity 2 px/ms give
	                        // distance 100 and a limit of 120 px.
	                        maxOverScrollY = scrollY + distance - scrollRangeY;
	                        overScrollTarget = maxOverScrollY;
	                    }
	                }
	            }
	            else 
	                // inside scroll area
	                maxOverScrollY = getHeight() / 5;
	        }
	        else 
	            maxOverScrollY = overScrollTarget;
	    }
	    else {
	        // Drags may go half the view height past either end.
	        maxOverScrollY = getHeight() / 2;
	        
	        // halve the drag when outside the scroll range
	        if (scrollY < 0 || scrollY >= scrollRangeY)
	            deltaY = deltaY / 2;

	        // A new drag discards any fling target, so the next fling computes its own.
	        overScrollTarget = -1;
	    }

	    return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
	            maxOverScrollX, maxOverScrollY, isTouchEvent);
	}
	
	public void setOnScrollListener(OnScrollListener listener)
    {
        scrollListener = listener;
    }
	
	@Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        previousScrollY = scrollY;
        previousScrollTime = lastScrollTime;
        scrollY = t;
        lastScrollTime = SystemClock.uptimeMillis();
        // Once the offset is back inside 0 to scrollRange, the fling target is dropped and the
        // next overshoot computes a fresh limit.
        if (overScrollTarget >= 0) {
            if (t >= 0 && t <= scrollRange)
                overScrollTarget = -1;
        }
       
        if (scrollListener != null)
            scrollListener.onScroll(this, t);
    }
    
	private float getScrollVelocityY()
	{
	    float r;
	    // Only the latest two scroll events count. For example, offsets 200 then 230 taken 10 ms
	    // apart give 3 px/ms, and two events in the same millisecond give 0.
	    long time = lastScrollTime - previousScrollTime;
	    if (time != 0) {
	        r = (float)(scrollY - previousScrollY) / time;
	    }
	    else
	        r = 0.0f;
	    
	    return r;
	}
}
