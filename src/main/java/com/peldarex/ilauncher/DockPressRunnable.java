package com.peldarex.ilauncher;

/**
 * Posted as the dock's press timer. This code starts the drag and does not begin edit mode.
 */
class DockPressRunnable
	implements Runnable
{
	final DockBar dockBar;

	DockPressRunnable(DockBar dockBar)
	{
		this.dockBar = dockBar;
	}

	@Override
	public void run()
	{
		// Cleared first so the dock knows the press timer has fired.
		dockBar.pressTimer = null;
		// A negative pressedIndex means the press was released or cancelled before the timer
		// fired.
		if (dockBar.pressedIndex >= 0)
			dockBar.beginDragAt(dockBar.pressedIndex);
	}
}
