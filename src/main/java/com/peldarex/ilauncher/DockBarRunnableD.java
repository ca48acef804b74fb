package com.peldarex.ilauncher;

class DockBarRunnableD
	implements Runnable
{
	final DockBar dockBar;

	DockBarRunnableD(DockBar dockBar)
	{
		this.dockBar = dockBar;
	}

	@Override
	public void run()
	{
		// Cleared first so the dock knows this timer has fired. Icon drawers are refreshed before
		// the drag starts.
		dockBar.dragTimer = null;
		if (dockBar.pressedIndex >= 0) {
			dockBar.prefs.refreshIconDrawers();
			dockBar.beginDragAt(dockBar.pressedIndex);
		}
	}
}
