/*
 * List view that draws its own press feedback and dispatches clicks itself instead of relying on
 * the platform. onTouchEvent tracks each touch and posts a delayed PressedItemChecker to mark a
 * row pressed. On release it sends the click to the listener kept by setOnItemClickListener and
 * fades the row's pressed background out. While a row is pressed, its text turns white and its
 * StateListDrawable images show their pressed frame; the originals are kept in savedStates and are
 * restored or animated back on release. overScrollBy shapes how far drags and flings may pass the
 * ends, and onInterceptTouchEvent leaves touches to rows holding an active switch.
 */
package iOS.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import net.norteza.graphics.drawable.AlphaPaintDrawable;
import iOS.drawable.FadingDrawable;
import iOS.util.ReflectionHelper;
import iOS.util.ViewUtil;

import net.norteza.R;

import java.util.HashMap;

public class ListView extends android.widget.ListView
{
    /*---------------------------------------------------------------------------------------------
     * Fields
     *-------------------------------------------------------------------------------------------*/
    private Handler handler;
    /**
     * Distance in pixels a touch may move before it counts as a scroll, taken from
     * ViewConfiguration in init.
     */
    private int touchSlop;
    /**
     * Over-scroll phase used by overScrollBy. It is 0 once the offset rests at 0, 1 during a touch
     * drag, 2 while a non-touch scroll is past the edge after a drag, and 3 when a non-touch
     * scroll passes the edge with no drag before it.
     */
    private int overScrollState;
    /**
     * A single drawable used as the background of whichever row is pressed; each press resets its
     * alpha to full and each release fades it out.
     */
    private FadingDrawable pressFeedback;
    /**
     * Receives clicks from performItemClick. The platform never calls it, because
     * setOnItemClickListener stores it here instead of passing it to the superclass.
     */
    private OnItemClickListener itemClickListener;
    private OnItemClickListener internalClickListener;
    
    // State
    MotionEvent downEvent;
    /**
     * Row currently showing press feedback, or null; showPressed sets it and clearPressed resets
     * it.
     */
    View pressedView;
    // The pressed row's own background, put back when the press is cleared.
    private Drawable pressedBackground;
    private boolean releaseBlocked = false;
    private Runnable pressRunnable = new PressedItemChecker(this);
    /**
     * Maps each altered TextView or ImageView to its original ColorStateList or Drawable while a
     * row is pressed; each entry is removed when it is restored.
     */
    HashMap<Object, Object> savedStates;

    /*---------------------------------------------------------------------------------------------
     * Constructors
     *-------------------------------------------------------------------------------------------*/
    public ListView(Context context)
    {
        super(context);
        init();
    }

    public ListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    /*---------------------------------------------------------------------------------------------
     * Init
     *-------------------------------------------------------------------------------------------*/
    @SuppressLint("NewApi")
    private void init()
    {
        handler = new Handler();
        overScrollState = 0;
        savedStates = new HashMap<Object, Object>();
        internalClickListener = new NoOpItemClickListener(this);
        
        // mutate gives this list its own drawable state, so fading its alpha does not change other
        // users of the same resource.
        Drawable d = getResources().getDrawable(R.drawable.list_selector_bar);
        pressFeedback = new FadingDrawable(d.mutate());
        
        // The platform selector is replaced by an AlphaPaintDrawable, and visible press feedback
        // comes from pressFeedback instead.
        super.setSelector(new AlphaPaintDrawable());
        setVerticalFadingEdgeEnabled(false);
        setBackgroundColor(0xffffffff);
        setCacheColorHint(0);
        setDivider(new ColorDrawable(0xffababab));
        setDividerHeight(1);
        // Over-scroll modes exist only from API 9.
        if (Build.VERSION.SDK_INT >= 9)
            setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        
        // Calls super because this class's setOnItemClickListener only stores its argument; this
        // internal listener is the one the platform itself holds.
        super.setOnItemClickListener(internalClickListener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // reflect into maximum over scroll distance
        try {
            // Lets a fling over-scroll up to a third of the view height, for example 300 px for a
            // 900 px tall list. Any failure is ignored, leaving the platform's default distance.
            ReflectionHelper.setField(this, "mOverflingDistance", h / 3);
        } catch (Throwable e) {
        }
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
     * Click/Press handling
     *-------------------------------------------------------------------------------------------*/
    @Override
    public void setOnItemClickListener(android.widget.AdapterView.OnItemClickListener listener)
    {
        itemClickListener = listener;
    }

    final void showPressed(View v)
    {
        pressedView = v;
        pressedBackground = v.getBackground();
        // Alpha goes back to full in case an earlier release left the drawable faded.
        pressFeedback.setAlpha(0xff);
        v.setBackgroundDrawable(pressFeedback);
        // 1 = pressed
        updateStateViews(pressedView, 1);
    }
    
    final void clearPressed()
    {
        // Does nothing when no row is pressed.
        if (pressedView != null) {
            pressedView.setBackgroundDrawable(pressedBackground);
            
            // cancel fade
            pressFeedback.cancelFade();
            // Detached so the cancelled fade no longer redraws through the callback set in
            // animateRelease.
            pressFeedback.setCallback(null);
            
            // release state views (3 = released)
            updateStateViews(pressedView, 3);
            
            pressedView = null;
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Gestures handled here return true; only the branches that hand the event to super return
        // super's result.
        boolean r = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // on first touch, clear any previous selection
                if (pressedView != null)
                    clearPressed();
                
                // A copy is kept because the platform may reuse the original event; it is replayed
                // to super if the gesture turns into a scroll.
                downEvent = MotionEvent.obtain(ev);
                
                handler.removeCallbacks(pressRunnable);
                // The row is marked pressed only after the pressed-state duration, so a touch that
                // quickly becomes a scroll shows no feedback.
                handler.postDelayed(pressRunnable, ViewConfiguration.getPressedStateDuration());
                break;
                
            case MotionEvent.ACTION_UP:
                // downEvent is null when a move past the slop already passed the gesture to super,
                // so super then gets the up as well.
                if (downEvent != null) {
                    // stop checker
                    handler.removeCallbacks(pressRunnable);
                    
                    if (pressedView != null) {
                        // fire click and release in case of fast clicks
                        performItemClick();
                        animateRelease();
                    } else {
                        // force pressed, then perform click and release
                        pressRunnable.run();
                        
                        //  perform click and release only we are sure the press(pressedView) was set
                        if (pressedView != null) {
                            performItemClick();
                            animateRelease();
                        }
                    }
                    
                    // The copy taken on ACTION_DOWN is recycled once the click and release are
                    // done.
                    downEvent.recycle();
                    downEvent = null;
                }
                else
                    r = super.onTouchEvent(ev);
                break;
                
            case MotionEvent.ACTION_MOVE:
                if (downEvent != null) {
                    // past the touch slop the gesture becomes a scroll
                    float dx = ev.getX() - downEvent.getX();
                    float dy = ev.getY() - downEvent.getY();
                    // For example, with a slop of 16 px, a move of dx 10 and dy 13 covers about
                    // 16.4 px and starts scrolling.
                    if (FloatMath.sqrt(dx * dx + dy * dy) > touchSlop) {
                        handler.removeCallbacks(pressRunnable);
                        clearPressed();
                        // Super first receives the stored down event, so its scroll tracking
                        // starts where the finger went down, and then receives the current move.
                        super.onTouchEvent(downEvent);
                        downEvent.recycle();
                        downEvent = null;
                        r = super.onTouchEvent(ev);
                    }
                }
                else
                    r = super.onTouchEvent(ev);
                break;
                
            case MotionEvent.ACTION_CANCEL:
                if (downEvent != null)
                    downEvent.recycle();
                downEvent = null;
                
                // cancel checker and clear any pressed view
                handler.removeCallbacks(pressRunnable);
                
                // There is no break here: the cancel falls through to default so super also sees
                // it.
                clearPressed();
                
            default:
                r = super.onTouchEvent(ev);
                break;
        }
        
        return r;
    }
    
    private int getPressedPosition()
    {
        int position = AdapterView.INVALID_POSITION;
        
        // Maps the pressed child to an adapter position by adding its index among the visible
        // children to the first visible position. For example, child 2 with first visible 10 gives
        // 12. The result stays INVALID_POSITION if the view has scrolled away.
        int childrenCount = getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            if (pressedView.equals(getChildAt(i))) {
                position = i + getFirstVisiblePosition();
                break;
            }
        }
            
        return position;
    }

    private void performItemClick()
    {
        if (itemClickListener != null) {
            int position = getPressedPosition();
            // No click fires when the pressed row is no longer among the children.
            if (position >= 0) {
                long id = getAdapter().getItemId(position);
                itemClickListener.onItemClick(
                        this, pressedView, position, id);
            }
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Every child's platform pressed state is cleared before each draw, so only this class's
        // own feedback shows.
        int i = getChildCount();
        while (i-- > 0) {
            View child = getChildAt(i);
            child.setPressed(false);
        }
        
        super.dispatchDraw(canvas);
    }
    
    /*---------------------------------------------------------------------------------------------
     * Press Feedback
     *-------------------------------------------------------------------------------------------*/
    private void animateRelease()
    {
        if (!releaseBlocked) {
            // The list becomes the fade's drawable callback so its frames get drawn; the
            // background fade and the text and image animations all last 200 ms.
            pressFeedback.setCallback(new ListDrawableCallback(this));
            pressFeedback.fadeOut(200, new ListRefresher(this));
            // 2 = animate release
            updateStateViews(pressedView, 2);
            pressedView.invalidate();
        }
    }

    /** mode: 1 = pressed, 2 = animate release, 3 = released */
    private void updateStateViews(View view, int mode)
    {
        // Walks the row's whole view tree; only TextView and ImageView leaves are changed.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childrenCount = group.getChildCount();
            for (int i = 0; i < childrenCount; i++)
                updateStateViews(group.getChildAt(i), mode);
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            
            switch (mode) {
                case 1:
                    // The original colors are saved, keyed by the view, before the text turns
                    // white.
                    ColorStateList states = text.getTextColors();
                    savedStates.put(text, states);
                    text.setTextColor(0xffffffff);
                    break;
                    
                case 2:
                    // The text animates over 200 ms toward the saved default color. If nothing was
                    // saved, the current colors are used, and ListTextColorUpdater receives the
                    // full color list.
                    ColorStateList colors = (ColorStateList)this.savedStates.remove(text);
                    if (colors == null)
                        colors = text.getTextColors();
                    text.animateColor(colors.getDefaultColor(),
                            200, null, new ListTextColorUpdater(this, text, colors));
                    break;
                    
                case 3:
                    text.advance();
                    ColorStateList savedColors = (ColorStateList)this.savedStates.remove(text);
                    if (savedColors != null)
                        text.setTextColor(savedColors);
                    break;
            }
        } else if (view instanceof ImageView) {
            ImageView image = (ImageView)view;
            switch (mode) {
                case 1: {
                    Drawable d = image.getDrawable();
                    if (d instanceof StateListDrawable) {
                        // save the original drawable
                        savedStates.put(image, d);
                        StateListDrawable stateList = (StateListDrawable)d;
                        
                        // Only the pressed frame is installed, while savedStates keeps the whole
                        // StateListDrawable for restoring.
                        stateList.setState(new int[] { android.R.attr.state_pressed });
                        d = stateList.getCurrent();
                        image.setImageDrawable(d);
                    }
                    break;
                }
                case 2: {
                    // get saved state drawable and restore
                    Drawable savedDrawable = (Drawable)savedStates.remove(image);
                    if (savedDrawable == null) {
                        savedDrawable = image.getDrawable();
                    }
                    // The list is put back into savedStates so that a later released call can
                    // still restore it; an image that is not a StateListDrawable is left
                    // unchanged.
                    if (savedDrawable instanceof StateListDrawable) {
                        savedStates.put(image, savedDrawable);
                        StateListDrawable stateList = (StateListDrawable)savedDrawable;
                        stateList.setState(new int[] { android.R.attr.state_pressed });
                        Drawable pressed = stateList.getCurrent();
                        // The empty state set selects the normal frame, and the transition
                        // cross-fades from pressed to normal over 200 ms.
                        stateList.setState(new int[0]);
                        Drawable d = stateList.getCurrent();
                        
                        TransitionDrawable transition = new TransitionDrawable(new Drawable[] { pressed, d });
                        transition.startTransition(200);
                        image.setImageDrawable(transition);
                        
                        // ListTransitionImageUpdater runs for this image once the 200 ms
                        // transition has had time to finish.
                        handler.postDelayed(new ListTransitionImageUpdater(this, image, transition), 200);
                    }
                    break;
                }
                case 3:
                    // get saved state drawable and restore
                    Drawable drawable = (Drawable)savedStates.remove(image);
                    if (drawable != null) {
                        // detach the current drawable before replacing it
                        Drawable currentDrawable = image.getDrawable();
                        if (currentDrawable != null)
                            currentDrawable.setCallback(null);
                        image.setImageDrawable(drawable);
                    }
                    break;
            }
        }
    }

    /*---------------------------------------------------------------------------------------------
     * OverScroll handling
     *-------------------------------------------------------------------------------------------*/
    @TargetApi(9)
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
    {
        // A drag removes the limit, so a finger can pull the list any distance past its end.
        if (isTouchEvent) {
            overScrollState = 1;
            
            // remove max distance while dragging
            maxOverScrollY = Integer.MAX_VALUE;
        } else if (scrollY == 0) {
            // Once the offset is 0 and no further movement is asked for, the phase returns to
            // idle.
            if (deltaY == 0)
                overScrollState = 0;
        } else {
            switch (overScrollState) {
                case 0:
                    overScrollState = 3;
                    break;
                    
                case 1:
                    // On the first non-touch step after a drag, a zero delta becomes one pixel
                    // toward 0 and the limit becomes where that step lands. For example, scrollY
                    // -40 with deltaY 0 gives deltaY 1 and a limit of 39.
                    if (deltaY == 0)
                        deltaY = (scrollY < 0) ? 1 : -1;
                    
                    maxOverScrollY = Math.abs(scrollY + deltaY);
                    
                    overScrollState = 2;
                    break;
                    
                case 2:
                    if (deltaY == 0)
                        deltaY = (scrollY < 0) ? 1 : -1;
                        
                    // Later steps cap the limit at the current offset, so the list can only move
                    // back toward its edge.
                    maxOverScrollY = Math.abs(scrollY);
                    break;
            }
        }
        
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    /*---------------------------------------------------------------------------------------------
     * Detect inputs in switch field
     *-------------------------------------------------------------------------------------------*/
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean r = super.onInterceptTouchEvent(ev);
        
        // Super is called first so its tracking sees the event, but if any visible row holds an
        // active switch the list does not take the touch.
        int count = getChildCount();
        for (int i = 0; i < count; i++)
            if (ViewUtil.hasActiveSwitch(getChildAt(i)))
                return false;
        
        return r;
    }
}
