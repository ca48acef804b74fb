package com.peldarex.ilauncher;

/**
 * Posted as the dock's drag timer. When it fires it starts edit mode if needed and drags the
 * pressed icon.
 */
class DockLongPressRunnable
	implements Runnable
{
	final DockBar dockBar;

	DockLongPressRunnable(DockBar dockBar)
	{
		this.dockBar = dockBar;
	}

	@Override
	public void run()
	{
		// Cleared first so the dock knows this timer has fired. Edit mode, which refreshes the
		// icon drawers, begins before the drag starts.
		dockBar.dragTimer = null;
		// A negative pressedIndex means the press ended before the timer fired.
		if (dockBar.pressedIndex >= 0) {
			if (!dockBar.panelState.isActive())
				dockBar.panelState.begin();
			dockBar.beginDragAt(dockBar.pressedIndex);
		}
	}
}
