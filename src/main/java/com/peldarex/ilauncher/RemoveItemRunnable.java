package com.peldarex.ilauncher;

/**
 * Same rule as the dock cleanup but for a page: removes one fading icon, then closes the gap by
 * shifting the rest left.
 */
class RemoveItemRunnable implements Runnable
{
	final FolderAnimCallback owner;
	private final ItemPage folder;
	private final boolean animate;
	
	RemoveItemRunnable(FolderAnimCallback callback, ItemPage page, boolean flag)
	{
		owner = callback;
		folder = page;
		animate = flag;
	}
	
	@Override
	public void run()
	{
		FadeOutRenderer renderer;
		ItemInfo item;
		
		// Read before the loop, since clearing a slot below would itself make a null.
		int indexNull = folder.getIndexNull();
		
		for (int i = 0; i < folder.getCount(); i++)
		{
			item = folder.getIconAt(i);
			if (item != null
				&& item.extra != null
				&& item.extra instanceof FadeOutRenderer)
			{
				renderer = (FadeOutRenderer)item.extra;
				if (animate || renderer.isFinished())
				{
					folder.setIconAt(i, null);
					folder.shiftIcons(i, folder.getCount() - 1);
					folder.removeNullIcons();
				}
				else
				{
					owner.owner.launcher.handler.post(this);
				}
				return;
			}
		}
		// No fading icon was found, so any empty slot that already existed is closed up instead.
		if (indexNull >= 0)
		{
			folder.shiftIcons(indexNull, folder.getCount() - 1);
			folder.removeNullIcons();
		}
	}
}
