package com.peldarex.ilauncher;

/**
 * Told when the search input is dismissed.
 */
interface DismissListener {
	/**
	 * Takes no argument: the listener learns only that the input is gone.
	 */
	void onDismiss();
}
