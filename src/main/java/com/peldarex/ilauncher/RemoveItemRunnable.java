/*
 * Page counterpart of the dock removal: finds the first icon whose renderer is fading out and,
 * unless immediate is set, reposts itself until the fade ends. It then clears that slot, shifts
 * the later icons and drops null icons. With no fading icon it closes the gap found at the start
 * of the run, if any.
 */
package com.peldarex.ilauncher;

class RemoveItemRunnable implements Runnable
{
	final FolderAnimCallback owner;
	private final ItemPage page;
	private final boolean immediate;
	
	RemoveItemRunnable(FolderAnimCallback callback, ItemPage page, boolean immediate)
	{
		owner = callback;
		this.page = page;
		this.immediate = immediate;
	}
	
	@Override
	public void run()
	{
		FadeOutRenderer renderer;
		ItemInfo item;
		
		int indexNull = page.indexOfGap();
		
		for (int i = 0; i < page.getCount(); i++)
		{
			item = page.getIconAt(i);
			if (item != null
				&& item.extra != null
				&& item.extra instanceof FadeOutRenderer)
			{
				renderer = (FadeOutRenderer)item.extra;
				if (immediate || renderer.isFinished())
				{
					page.setIconAt(i, null);
					page.shiftIcons(i, page.getCount() - 1);
					page.removeNullIcons();
				}
				else
				{
					owner.owner.launcher.handler.post(this);
				}
				return;
			}
		}
		if (indexNull >= 0)
		{
			page.shiftIcons(indexNull, page.getCount() - 1);
			page.removeNullIcons();
		}
	}
}
