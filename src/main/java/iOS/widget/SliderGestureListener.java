/*
 * Gesture callbacks that put a Slider into drag mode by writing its fields directly. A shown press
 * starts dragging and marks the handle pressed. A scroll starts dragging only when
 * touchStartPosition is non-negative and the motion is mostly horizontal. The other callbacks
 * return false.
 */
package iOS.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SliderGestureListener implements GestureDetector.OnGestureListener {
	final Slider slider;
	
	SliderGestureListener(Slider slider) {
		this.slider = slider;
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
		slider.dragging = true;
		slider.handlePressed = true;
		slider.invalidate();
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if(!slider.dragging && slider.touchStartPosition >= 0) {
			// Example: distanceX 8 and distanceY 2 give 8 >= 8, so dragging starts. With distanceY
			// 3, distanceX would need to be at least 12.
			if(Math.abs(distanceX) >= Math.abs(distanceY) * 4) {
				slider.dragging = true;
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		// Do nothing
	}
}
