package com.peldarex.ilauncher;

/**
 * When the item is ready it is appended to the page, and the controller finishes the last page.
 */
class RemoveItemCallback implements ItemCallback
{
	final LauncherController owner;
	private final IconPageView folder;
	
	RemoveItemCallback(LauncherController controller, IconPageView page)
	{
		owner = controller;
		folder = page;
	}
	
	@Override
	public void onItemReady(AppItem2 item)
	{
		folder.addIcon(item);
		owner.finishLastPage();
	}
}
