/*
 * Extends the platform text view with an animated text colour change and a whole-view alpha.
 * animateColor splits the current and target colours into alpha, red, green and blue channels and
 * starts a FloatAnimator over them; each onDraw then applies the interpolated colour and requests
 * another frame until the animator stops, when the stored end listener fires. advance skips
 * straight to the final colour.
 */
package iOS.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import iOS.animation.AnimationEndListener;
import iOS.animation.FloatAnimator;

public class TextView extends android.widget.TextView {

	private FloatAnimator animator = new FloatAnimator();

	/**
	 * 255 draws normally; any other value routes drawing through an alpha layer.
	 */
	private int textAlpha = 0xff;

	public TextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextView(Context context) {
		super(context);
	}

	/* ------------------------------------------------------------- */

	public void animateColor(int toColor, int duration, Interpolator interpolator, AnimationEndListener listener) {
		int color = this.getCurrentTextColor();
		float[] from = new float[] { Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color) };
		float[] to = new float[] { Color.alpha(toColor), Color.red(toColor), Color.green(toColor), Color.blue(toColor) };

		// The listener rides in the animator's tag, replacing any from an unfinished earlier
		// animation without calling it.
		animator.tag = listener;
		animator.setFromValues(from).setToValues(to).setDuration(duration).setInterpolator(interpolator).start();
		invalidate();
	}

	/**
	 * Jumps a running animation to its target colour, stops it and fires the end listener; does
	 * nothing when idle.
	 */
	public void advance() {
		if (animator.isRunning()) {
			setTextColor(animator.getToValueInt());
			animator.stop();
			fireEndListener();
		}
	}

	private void fireEndListener() {
		AnimationEndListener listener = (AnimationEndListener) animator.tag;
		// Clearing the tag after the call makes the listener fire at most once, whether the end
		// comes from advance or onDraw.
		if (listener != null) {
			listener.onEnd();
			animator.tag = null;
		}
	}

	/* ------------------------------------------------------------- */

	public void setTextAlpha(int alpha) {
		if (this.textAlpha != alpha) {
			this.textAlpha = alpha;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int persistCount = -1;
		if (this.textAlpha != 255) {
			persistCount = canvas.saveLayerAlpha(null, this.textAlpha, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
		}

		if (animator.isRunning()) {
			int[] color = animator.getCurrentInts();
			setTextColor(Color.argb(color[0], color[1], color[2], color[3]));

			super.onDraw(canvas);

			// Rechecked after drawing: a running animator schedules the next frame, otherwise this
			// frame showed the last step and the end listener runs.
			if (animator.isRunning()) {
				invalidate();
			} else {
				fireEndListener();
			}

		} else {
			super.onDraw(canvas);
		}

		if (persistCount >= 0) {
			canvas.restoreToCount(persistCount);
		}
	}

}
