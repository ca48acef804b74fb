package com.peldarex.ilauncher;

/**
 * Told by SearchList when the user starts dragging the results, so the input can be dismissed.
 */
interface InputListener {
	/**
	 * Fired when the user starts dragging the results, which is different from DismissListener.
	 */
	void onDismiss();
}
