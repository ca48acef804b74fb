package com.peldarex.ilauncher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Hands the end of the panel's drop or settle animator to the animator's callback.
 */
class DropAnimatorListener extends AnimatorListenerAdapter {
	
	private final AnimationEndCallback callback;
	
	DropAnimatorListener(PanelMoveAnimator panel, AnimationEndCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onAnimationEnd(Animator animation) {
		// This is the same callback as the Animation path; here it is given the Animator.
		callback.onAnimationEnd(animation);
	}
}
