/*
 * Once an item is ready, fills a gap on the page with it, or asks the activity to add it to the
 * pages when the page has none, then runs the optional completion action.
 */
package com.peldarex.ilauncher;

class InsertItemCallback implements ItemCallback 
{
	final LauncherController owner;
	private final ItemPage page;
	private final Runnable onDone;
	
	InsertItemCallback(LauncherController controller, ItemPage iconPage, Runnable runnable)
	{
		owner = controller;
		page = iconPage;
		onDone = runnable;
	}
	
	@Override
	public void onItemReady(ItemInfo item)
	{
		int i = page.indexOfGap();
		if (i >= 0)
		{
			page.setIconAt(i, item);
		}
		else
		{
			owner.launcher.addItemToPages(item);
		}
		if (onDone != null)
		{
			onDone.run();
		}
	}
}
