package iOS.widget;

import android.view.View;

/**
 * Presses the row under the saved down event. It runs delayed, or directly on a quick release, so
 * downEvent must be non-null when it runs.
 */
class PressCheckRunnable implements Runnable {
	final AdapterListLayout owner;

	PressCheckRunnable(AdapterListLayout adapterListLayout) {
		this.owner = adapterListLayout;
	}

	@Override
	public void run() {
		int i = this.owner.getChildIndexAt(this.owner.downEvent.getY());
		if (i >= 0) {
			View childView = this.owner.getChildAt(i);
			this.owner.pressView(childView);
		}
	}
}
