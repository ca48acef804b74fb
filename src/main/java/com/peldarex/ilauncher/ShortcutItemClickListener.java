/*
 * Starts the Intent held as data by the clicked ShortcutEntry of activity.contents with request
 * code 0, so the outcome returns to that activity's onActivityResult.
 */
package com.peldarex.ilauncher;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ShortcutItemClickListener implements AdapterView.OnItemClickListener
{
	final ActivityShortcutManagement activity;
	
	ShortcutItemClickListener(final ActivityShortcutManagement activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
		final Intent intent = (Intent)((ShortcutEntry)this.activity.contents.getItem(position)).data;
		this.activity.startActivityForResult(intent, 0);
	}
}
