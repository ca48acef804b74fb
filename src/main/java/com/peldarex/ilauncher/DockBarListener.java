package com.peldarex.ilauncher;

class DockBarListener
	implements ItemCallback
{
	final DockBar dockBar;

	DockBarListener(DockBar dockBar)
	{
		this.dockBar = dockBar;
	}

	@Override
	public void onItemReady(ItemInfo info)
	{
		// The index from indexOfGap is used unchecked, so a missing slot makes set throw.
		int index = dockBar.indexOfGap();
		dockBar.icons.set(index, info);
	}
}
