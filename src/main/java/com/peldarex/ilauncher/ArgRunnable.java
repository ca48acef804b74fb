/*
 * Declares a Runnable that can also be executed with any number of arguments and reports a boolean
 * result.
 */
package com.peldarex.ilauncher;

public interface ArgRunnable extends Runnable {
	boolean execute(Object... args);
}
