/*
 * Once a dragged item is ready, puts the folder into the target slot, clears and redraws that
 * slot's renderer, adds the item to the folder, rebuilds the folder preview and updates the cell.
 */
package com.peldarex.ilauncher;

class MoveItemCallback implements ItemCallback
{
	final LauncherController owner;
	private final ItemPage page;
	private final int position;
	private final FolderInfo folder;
	private final ScaleRenderer renderer;
	
	MoveItemCallback(LauncherController controller, ItemPage iconPage, int i, FolderInfo iconFolder, ScaleRenderer renderer)
	{
		owner = controller;
		page = iconPage;
		position = i;
		folder = iconFolder;
		this.renderer = renderer;
	}
	
	@Override
	public void onItemReady(ItemInfo item)
	{
		page.setIconAt(position, folder);
		renderer.setItem(null);
		renderer.update(owner.launcher.drawParams);
		folder.addItem(item);
		folder.createPreview(
				owner.launcher.settings,
				owner.launcher.iconFactory,
				owner.launcher.database);
		owner.launcher.controller.updateCell(position, false);
	}
}
