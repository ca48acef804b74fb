/*
 * Runs the item menu choice: 0 opens the icon changer, 1 renames, 2 shows the app type dialog, 3
 * resets the icon and 4 hides the item; other ids do nothing.
 */
package com.peldarex.ilauncher;

import iOS.activity.ItemSelectListener;

class MenuActionListener implements ItemSelectListener
{
	final LauncherController owner;
	private final ItemInfo item;
	
	MenuActionListener(LauncherController controller, ItemInfo appItem)
	{
		owner = controller;
		item = appItem;
	}
	
	@Override
	public void onItemClick(int id)
	{
		switch (id)
		{
		case 0:
			owner.openIconChanger(item);
			break;
		case 1:
			owner.renameItem(item);
			break;
		case 2:
			owner.launcher.showAppTypeDialog(item);
			break;
		case 3:
			owner.resetIcon(item);
			break;
		case 4:
			owner.hideItem(item);
			break;
		}
	}
}
