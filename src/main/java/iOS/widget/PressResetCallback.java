/*
 * Clears the pressed row once the press fade-out animation ends.
 */
package iOS.widget;

import iOS.animation.AnimationEndListener;

class PressResetCallback implements AnimationEndListener {
	final AdapterListLayout owner;

	PressResetCallback(AdapterListLayout adapterListLayout) {
		this.owner = adapterListLayout;
	}

	@Override
	public void onEnd() {
		this.owner.clearPressed();

	}

}
