package iOS.widget;

import android.view.View;

// See if is there any enabled child view at the current touch point. If so show pressed state.
class PressedItemChecker implements Runnable {
	final ListView listView;
	
	PressedItemChecker(ListView listView) {
		this.listView = listView;
	}
	
	@Override
	public void run() {
		// Uses the stored down event, so this must run while that touch is still current.
		float touchY = listView.downEvent.getY();
		int count = listView.getChildCount();
		for(int i = 0; i < count; i++) {
			View child = listView.getChildAt(i);
			// Child index is offset by the first visible position to get the adapter position;
			// only the first enabled hit is shown pressed.
			if(touchY >= child.getTop() && touchY < child.getBottom() && listView.getAdapter().isEnabled(listView.getFirstVisiblePosition() + i)) {
				listView.showPressed(child);
				break;
			}
		}
	}
}
