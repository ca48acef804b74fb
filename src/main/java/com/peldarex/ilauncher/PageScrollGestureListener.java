/*
 * Tells a GestureDetector whether a scroll counts as a horizontal page swipe; every other callback
 * does nothing or returns false.
 */
package com.peldarex.ilauncher;

import android.view.GestureDetector;
import android.view.MotionEvent;

class PageScrollGestureListener implements GestureDetector.OnGestureListener {
	final PageScrollView view;

	PageScrollGestureListener(PageScrollView pageScrollView) {
		this.view = pageScrollView;
	}

	public boolean onDown(MotionEvent event) {
		return false;
	}

	public boolean onFling(MotionEvent downEvent,
			MotionEvent moveEvent, float velocityX, float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent event) {
	}

	public boolean onScroll(MotionEvent downEvent,
			MotionEvent moveEvent, float distanceX, float distanceY) {
		// In strict mode, horizontal travel must exceed six times the vertical travel: dx 10 and
		// dy 2 pass normally but fail in strict mode, since 10 < 12.
		if (this.view.strictHorizontalScroll) {
			return Math.abs(distanceX) > 6.0F * Math.abs(distanceY);
		}
		return Math.abs(distanceX) > Math.abs(distanceY);
	}

	public void onShowPress(MotionEvent event) {
	}

	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}
}
