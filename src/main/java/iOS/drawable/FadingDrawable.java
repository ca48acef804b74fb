/*
 * Wraps a drawable and can fade it from full alpha to transparent, driving the animation from draw
 * itself: each frame applies the animator's current value as alpha and invalidates itself while
 * the animator runs. The end listener rides in the animator's tag and fires once, from the frame
 * in which running stops.
 */
package iOS.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import iOS.animation.AnimationEndListener;
import iOS.animation.FloatAnimator;

public class FadingDrawable extends Drawable {

	private Drawable drawable;
	private FloatAnimator fader = new FloatAnimator();
	
	public FadingDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
	
	@Override
	public void draw(Canvas canvas) {
		boolean isRunning = fader.isRunning();
		
		if (isRunning) {
			drawable.setAlpha(fader.getCurrentValueInt());
		}
		
		drawable.draw(canvas);
		
		// Checked again after drawing: running at the start but not now means this frame finished
		// the fade.
		if (fader.isRunning()) {
			invalidateSelf();
		} else if (isRunning && fader.tag != null) {
			AnimationEndListener l = (AnimationEndListener) fader.tag;
			l.onEnd();
			fader.tag = null;
		}
	}

	public void fadeOut(int duration, AnimationEndListener l) {
		fader.tag = l;
		fader.setFromValue(255.0F).setToValue(0.0F).setDuration(duration).start();
		invalidateSelf();
	}
	
	public void cancelFade() {
		// Clearing the tag keeps the end listener from firing.
		fader.stop();
		fader.tag = null;
	}
	
	@Override
	public int getOpacity() {
		return drawable.getOpacity();
	}

	@Override
	public void setAlpha(int alpha) {
		drawable.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		drawable.setColorFilter(cf);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		drawable.setBounds(left, top, right, bottom);
	}

	@Override
	public void setBounds(Rect bounds) {
		drawable.setBounds(bounds);
	}

}
