/*
 * Once an item is ready, appends it to one page, then asks the controller to keep an empty last
 * page.
 */
package com.peldarex.ilauncher;

class AppendItemCallback implements ItemCallback
{
	final LauncherController owner;
	private final ItemPage page;
	
	AppendItemCallback(LauncherController controller, ItemPage page)
	{
		owner = controller;
		this.page = page;
	}
	
	@Override
	public void onItemReady(ItemInfo item)
	{
		page.addIcon(item);
		owner.ensureEmptyLastPage();
	}
}
