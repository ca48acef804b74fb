/*
 * Dialog button handler that hides its item through the controller, whichever button was pressed.
 */
package com.peldarex.ilauncher;

import android.content.DialogInterface;

class HideItemClickListener implements android.content.DialogInterface.OnClickListener
{
	final LauncherController owner;
	
	private final ItemInfo item;
	
	HideItemClickListener(LauncherController controller, ItemInfo appItem)
	{
		owner = controller;
		item = appItem;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		owner.hideItem(item);
	}
}
