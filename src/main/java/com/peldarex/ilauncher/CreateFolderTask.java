/*
 * Turns an item on the current page into a new folder holding it. It unfreezes the controller,
 * inserts a folder titled by the folder string into the database, selects it, adds the item and
 * builds its preview and drag view. It then puts the folder into the item's old slot and redraws
 * that cell.
 */
package com.peldarex.ilauncher;

class CreateFolderTask implements Runnable
{
	final CreateTaskRunner owner;
	
	private final ItemInfo item;
	
	CreateFolderTask(CreateTaskRunner runner, ItemInfo appItem)
	{
		owner = runner;
		item = appItem;
	}
	
	@Override
	public void run()
	{
		owner.controller.frozen = false;
		
		// Replace the item with a new folder that holds it
		
		int columnCount = owner.controller.launcher.getCurrentPageIndex();
		ItemPage coverPage = owner.controller.launcher.getPage(columnCount);
		int index = coverPage.indexOfIcon(item);
		FolderInfo folder = owner.controller.launcher.database.insertFolder(owner.controller.launcher.getString(R.string.folder));
		folder.selected = true;
		folder.addItem(item);
		folder.createPreview(
				owner.controller.launcher.settings,
				owner.controller.launcher.iconFactory,
				owner.controller.launcher.database);
		folder.extra = DragViewFactory.create(owner.controller.launcher.settings, folder);
		coverPage.setIconAt(index, folder);
		owner.controller.launcher.controller.updateCell(index, false);
	}
}
