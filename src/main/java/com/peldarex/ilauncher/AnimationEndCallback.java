/*
 * Lets a caller react when a panel animation finishes; sender is untyped.
 */
package com.peldarex.ilauncher;

interface AnimationEndCallback {
	
	void onAnimationEnd(Object sender);
	
}
