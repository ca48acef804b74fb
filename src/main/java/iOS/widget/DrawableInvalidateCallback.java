package iOS.widget;

import android.graphics.drawable.Drawable;

/**
 * Forwards fade frames to the pressed row. It assumes pressedView is non-null while the fade runs.
 */
class DrawableInvalidateCallback implements Drawable.Callback {
	final AdapterListLayout owner;

	DrawableInvalidateCallback(AdapterListLayout adapterListLayout) {
		this.owner = adapterListLayout;
	}

	@Override
	public void invalidateDrawable(Drawable paramDrawable) {
		this.owner.pressedView.invalidate();
	}

	@Override
	public void scheduleDrawable(Drawable paramDrawable,
			Runnable paramRunnable, long paramLong) {
	}

	@Override
	public void unscheduleDrawable(Drawable paramDrawable,
			Runnable paramRunnable) {
	}
}
