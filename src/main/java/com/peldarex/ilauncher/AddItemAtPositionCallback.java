/*
 * Once an item is ready, puts it into a fixed slot of one page, then asks the controller to keep
 * an empty last page.
 */
package com.peldarex.ilauncher;

class AddItemAtPositionCallback implements ItemCallback
{
	final LauncherController owner;
	private final ItemPage page;
	private final int position;
	
	AddItemAtPositionCallback(
			LauncherController controller, ItemPage page, int i)
	{
		owner = controller;
		this.page = page;
		position = i;
	}
	
	@Override
	public void onItemReady(ItemInfo item)
	{
		page.setIconAt(position, item);
		owner.ensureEmptyLastPage();
	}
}
