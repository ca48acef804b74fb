/*
 * Repaints the pressed row on each frame of the fading press drawable. Scheduling requests are
 * ignored.
 */
package iOS.widget;

import android.graphics.drawable.Drawable;

class DrawableInvalidateCallback implements Drawable.Callback {
	final AdapterListLayout owner;

	DrawableInvalidateCallback(AdapterListLayout adapterListLayout) {
		this.owner = adapterListLayout;
	}

	@Override
	public void invalidateDrawable(Drawable who) {
		this.owner.pressedView.invalidate();
	}

	@Override
	public void scheduleDrawable(Drawable who,
			Runnable what, long when) {
	}

	@Override
	public void unscheduleDrawable(Drawable who,
			Runnable what) {
	}
}
