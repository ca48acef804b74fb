package com.peldarex.ilauncher;

/**
 * Puts the folder in the slot, empties the renderer that held the item, then adds the item to the
 * folder.
 */
class MoveItemCallback implements ItemCallback
{
	final LauncherController owner;
	private final ItemPage folder;
	private final int position;
	private final FolderInfo page;
	private final ScaleRenderer host;
	
	MoveItemCallback(LauncherController controller, ItemPage iconPage, int i, FolderInfo iconFolder, ScaleRenderer renderer)
	{
		owner = controller;
		folder = iconPage;
		position = i;
		page = iconFolder;
		host = renderer;
	}
	
	@Override
	public void onItemReady(ItemInfo item)
	{
		folder.setIconAt(position, page);
		host.setItem(null);
		host.update(owner.launcher.dockDropTarget);
		page.addItem(item);
		page.createPreview(
				owner.launcher.settings,
				owner.launcher.appLoader,
				owner.launcher.labelStore);
		// Only the cell at this position is redrawn.
		owner.launcher.pageState.updateCell(position, false);
	}
}
