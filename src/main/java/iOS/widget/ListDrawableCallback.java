package iOS.widget;

import android.graphics.drawable.Drawable;

// Invalidates only the pressed view instead of the whole list view.
class ListDrawableCallback implements Drawable.Callback {
	final ListView listView;
	
	ListDrawableCallback(ListView listView) {
		this.listView = listView;
	}
	
	@Override
	public void invalidateDrawable(Drawable drawable) {
		// Assumes pressedView is set whenever the pressed drawable is drawing; a null pressedView
		// would throw here.
		listView.pressedView.invalidate();
	}
	
	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		// Do nothing
	}
	
	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		// Do nothing
	}
}
