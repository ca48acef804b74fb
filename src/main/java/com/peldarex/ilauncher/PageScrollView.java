package com.peldarex.ilauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * The horizontal pager that holds the pages row. It takes a touch from the views on a page only
 * when the move is mainly horizontal; in intense mode (while searching) only when it is clearly
 * so.
 */
public class PageScrollView extends HorizontalScrollView {
	public boolean strictHorizontalScroll;
	private final GestureDetector gestureDetector;

	public PageScrollView(Context context) {
		this(context, null);
	}

	public PageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new PageScrollGestureListener(this));
	}

	public void setStrictHorizontalScroll(boolean on) {
		strictHorizontalScroll = on;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Called before super and outside the &&, so the detector sees every event, including the
		// down it needs to measure the move.
		boolean horizontal = gestureDetector.onTouchEvent(event);
		// Intercepts only when the scroll view would and the listener judged the move horizontal.
		return super.onInterceptTouchEvent(event) && horizontal;
	}
}
