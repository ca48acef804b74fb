/*
 * Looks in the dock for the first icon whose renderer is fading out and reposts itself on the
 * handler until that fade has finished; then it empties that slot and calls removeEmptySlot. With
 * no fading icon it only calls removeEmptySlot.
 */
package com.peldarex.ilauncher;

class PendingRemovalRunnable implements Runnable
{
	final FolderAnimCallback owner;
	private final boolean immediate;
	
	PendingRemovalRunnable(FolderAnimCallback callback, boolean immediate)
	{
		owner = callback;
		this.immediate = immediate;
	}
	
	@Override
	public void run()
	{
		FadeOutRenderer renderer;
		for (int i = 0; i < owner.owner.launcher.dockBar.getCount(); i++)
		{
			ItemInfo item = owner.owner.launcher.dockBar.getIcon(i);
			if (item != null
				&& item.extra != null
				&& item.extra instanceof FadeOutRenderer)
			{
				renderer = (FadeOutRenderer)item.extra;
				// With immediate set the slot is cleared at once, without waiting for the fade to
				// end.
				if (immediate || renderer.isFinished())
				{
					owner.owner.launcher.dockBar.setIconAt(i, null);
					owner.owner.launcher.dockBar.removeEmptySlot();
				}
				else
				{
					owner.owner.launcher.handler.post(this);
				}
				return;
			}
		}
		
		owner.owner.launcher.dockBar.removeEmptySlot();
	}
}
