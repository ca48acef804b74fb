/*
 * Receives each scroll x that a fling frame applies to the pages.
 */
package com.peldarex.ilauncher;

public interface ScrollListener
{
	public void onScroll(int position);
}
