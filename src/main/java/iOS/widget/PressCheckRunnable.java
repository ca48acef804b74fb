/*
 * Presses the row under the saved down event. A touch outside every row presses nothing.
 */
package iOS.widget;

class PressCheckRunnable implements Runnable {
	final AdapterListLayout owner;

	PressCheckRunnable(AdapterListLayout adapterListLayout) {
		this.owner = adapterListLayout;
	}

	@Override
	public void run() {
		int index = this.owner.getChildIndexAt(this.owner.downEvent.getY());
		if (index >= 0) {
			this.owner.pressView(this.owner.getChildAt(index));
		}
	}
}
