/*
 * When run, removes the image view's entry from the owner's savedStates map. If a drawable was
 * saved, it detaches this transition drawable's callback and puts the saved drawable back.
 */
package iOS.widget;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

class TransitionImageUpdater implements Runnable {
	private final ImageView imageView;
	private final TransitionDrawable drawable;
	final AdapterListLayout owner;
	
	TransitionImageUpdater(AdapterListLayout owner, ImageView imageView, TransitionDrawable drawable) {
		this.owner = owner;
		this.imageView = imageView;
		this.drawable = drawable;
	}
	
	@Override
	public void run() {
		Drawable savedDrawable = (Drawable)owner.savedStates.remove(imageView);
		if(savedDrawable != null) {
			// With a null callback, invalidation requests from the replaced transition drawable
			// reach no view.
			drawable.setCallback(null);
			imageView.setImageDrawable(savedDrawable);
		}
	}
}
