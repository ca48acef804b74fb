/*
 * Dialog button handler that only hides the soft keyboard for its text field, whichever button was
 * pressed; it changes no data.
 */
package com.peldarex.ilauncher;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class HideKeyboardClickListener implements android.content.DialogInterface.OnClickListener
{
	final LauncherController owner;
	private final EditText input;
	
	HideKeyboardClickListener(LauncherController controller, EditText edittext)
    {
        owner = controller;
        input = edittext;
    }

    @Override
	public void onClick(DialogInterface dialog, int which)
	{
		InputMethodManager imm = (InputMethodManager)owner.launcher.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags 0 sets neither of the hide restrictions, implicit only or not always.
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}
}
