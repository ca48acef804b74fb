package com.peldarex.ilauncher;

import android.view.animation.Animation;

/**
 * Hands the end of the panel's drop or settle animation (the path without property animation) to the
 * animator's callback.
 */
class DropAnimationListener implements Animation.AnimationListener {
	
	private final AnimationEndCallback callback;
	
	DropAnimationListener(PanelMoveAnimator panel, AnimationEndCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Start and repeat are ignored. Only the end reaches the callback, which is given the
		// Animation.
		callback.onAnimationEnd(animation);
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
