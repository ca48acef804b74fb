/*
 * Once an item is ready, adds it to the folder, rebuilds the folder preview and refreshes the
 * folder's renderer. If the page has a gap, it shifts icons from the gap to the last slot and
 * removes that last slot.
 */
package com.peldarex.ilauncher;

class PlaceItemCallback implements ItemCallback
{
	final LauncherController owner;
	private final FolderInfo folder;
	private final ItemPage page;
	
	PlaceItemCallback(LauncherController controller, FolderInfo iconFolder, ItemPage iconPage)
	{
		owner = controller;
		folder = iconFolder;
		page = iconPage;
	}
	
	@Override
	public void onItemReady(ItemInfo item)
	{
		folder.addItem(item);
		folder.createPreview(
				owner.launcher.settings,
				owner.launcher.iconFactory,
				owner.launcher.database);
		folder.extra.update(owner.launcher.drawParams);
		int i = page.indexOfGap();
		if (i >= 0)
		{
			page.shiftIcons(i, page.getCount() - 1);
			page.removeIconAt(page.getCount() - 1);
		}
	}
}
