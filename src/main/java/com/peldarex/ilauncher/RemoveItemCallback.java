package com.peldarex.ilauncher;

/**
 * When the item is ready it is appended to the page, and the controller finishes the last page.
 */
class RemoveItemCallback implements ItemCallback
{
	final LauncherController owner;
	private final ItemPage folder;
	
	RemoveItemCallback(LauncherController controller, ItemPage page)
	{
		owner = controller;
		folder = page;
	}
	
	@Override
	public void onItemReady(ItemInfo item)
	{
		folder.addIcon(item);
		owner.finishLastPage();
	}
}
