package iOS.widget;

import iOS.animation.AnimationEndListener;

// Clears the pressed state of the list view when the animation ends.
class ListRefresher implements AnimationEndListener {
	/**
	 * Run when a press animation ends so the highlight is dropped.
	 */
	final ListView listView;
	
	ListRefresher(ListView listView) {
		this.listView = listView;
	}
	
	@Override
	public void onEnd() {
		listView.clearPressed();
	}
}
