/*
 * Applies the name typed in the rename dialog: the trimmed text, or null when blank. A shortcut's
 * title is stored by id; other items are stored by package and class, so a blank name stores null
 * for them. The label is then set and the item redrawn before the keyboard is hidden.
 */
package com.peldarex.ilauncher;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class RenameOkListener implements android.content.DialogInterface.OnClickListener
{
	final LauncherController owner;
	private final EditText input;
	private final ItemInfo item;
	
	RenameOkListener(LauncherController controller, EditText edittext, ItemInfo appItem)
	{
		owner = controller;
		input = edittext;
		item = appItem;
	}

	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		String name;
		if ((name = input.getText().toString().trim()).length() == 0)
		{
			name = null;
		}
		if ((item instanceof ShortcutInfo))
		{
			if (name == null)
			{
				// A blank shortcut name returns here, leaving the title unchanged and skipping the
				// keyboard hide below.
				return;
			}
			ShortcutInfo shortcut = (ShortcutInfo)item;
			owner.launcher.database.updateShortcutTitle(shortcut.id, name);
		}
		else
		{
			owner.launcher.database.updateTitle(
					item.getPackageName(),
					item.getClassName(),
					name,
					-1);
		}
		item.setLabel(name);
		owner.launcher.refreshItem(item);
		InputMethodManager imm = (InputMethodManager)owner.launcher.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}
}
