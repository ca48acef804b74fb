/*
 * Turns gestures on a Switcher into toggles and thumb drags by reading and writing its fields
 * directly. A tap flips checked. It then either animates thumbX to the matching end or sets it at
 * once and calls the switch listener. A scroll moves thumbX by the finger's offset from touchDownX
 * plus grabPosition, clamped to 0..getMaxThumbX(). onDown returns true, so the down event counts
 * as handled.
 */
package iOS.widget;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

class SwitcherGestureListener implements GestureDetector.OnGestureListener {
	final Switcher switcher;
	
	SwitcherGestureListener(Switcher switcher) {
		this.switcher = switcher;
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		switcher.pressed = false;
		long time = SystemClock.uptimeMillis();
		// A tap more than 200 ms after the previous one animates the thumb; quicker taps jump it and
		// notify at once.
		boolean animate = time - switcher.lastTapTime > 200;
		switcher.lastTapTime = time;
		int maxThumbX = switcher.getMaxThumbX();
		Interpolator interpolator = null;
		// The shared interpolator is used only when the thumb rests at either end. A tap that
		// arrives mid-drag animates with a null interpolator.
		if(switcher.thumbX == 0 || switcher.thumbX == maxThumbX) {
			interpolator = Switcher.getInterpolator();
		}
		if(switcher.checked) {
			switcher.checked = false;
			if(animate) {
				// In the animated branch no switch listener is called from this method.
				switcher.animator.setFromValue(switcher.thumbX).setToValue(0.0F).setDuration(200).setInterpolator(interpolator).start();
			} else {
				switcher.thumbX = 0;
				if(switcher.switchListener != null) {
					switcher.switchListener.onSwitch(switcher);
				}
			}
		} else {
			switcher.checked = true;
			if(animate) {
				switcher.animator.setFromValue(switcher.thumbX).setToValue(maxThumbX).setDuration(200).setInterpolator(interpolator).start();
			} else {
				switcher.thumbX = maxThumbX;
				if(switcher.switchListener != null) {
					switcher.switchListener.onSwitch(switcher);
				}
			}
		}
		switcher.invalidate();
		// The click listener runs on every tap, after checked and thumbX have been updated,
		// whether or not the thumb animates.
		if(switcher.clickListener != null) {
			switcher.clickListener.onClick(switcher);
		}
		return true;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
		switcher.pressed = true;
		switcher.invalidate();
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if(!switcher.pressed) {
			// Until pressed, a scroll counts only when |distanceX| is at least four times
			// |distanceY|. Once pressed, later scrolls skip this test.
			if(Math.abs(distanceX) >= Math.abs(distanceY) * 4) {
				switcher.pressed = true;
				switcher.invalidate();
			} else {
				return false;
			}
		}
		// Example: touchDownX 40, grabPosition 10 and the finger at 65.4 give round(25.4) + 10 =
		// 35, which is then clamped to 0..max.
		int thumbX = Math.round(e2.getX() - switcher.touchDownX) + switcher.grabPosition;
		thumbX = Math.max(thumbX, 0);
		thumbX = Math.min(thumbX, switcher.getMaxThumbX());
		if(switcher.thumbX != thumbX) {
			switcher.thumbX = thumbX;
			switcher.invalidate();
		}
		return true;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {}
}
