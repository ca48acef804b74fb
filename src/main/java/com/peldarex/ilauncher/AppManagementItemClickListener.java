/*
 * Handles taps in the app-management list according to the activity's mode field. In mode 1 the
 * tapped ItemInfo is added to the target's pages and removed from the list. In mode 2 it is sent
 * back to the caller as result extras and the activity finishes, and any other mode does nothing.
 */
package com.peldarex.ilauncher;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class AppManagementItemClickListener implements AdapterView.OnItemClickListener {
	final ActivityAppManagement activity ;

	AppManagementItemClickListener(final ActivityAppManagement activity) {
		this.activity = activity;
	}

	public void onItemClick(final AdapterView parent, final View view,
			final int position, final long id) {
		switch (activity.mode) {
		case 1 :
			final ItemInfo item = (ItemInfo)activity.contents.getItem(position);
			activity.target.addItemToPages(item);
			activity.contents.remove(item);
			break;
		case 2 :
			final ItemInfo item1 = (ItemInfo)activity.contents.getItem(position);
			final Intent intent = activity.getIntent();
			// Shortcuts are identified by their id, and other items by package and class name.
			if (item1 instanceof ShortcutInfo) {
				intent.putExtra("shortcutId", ((ShortcutInfo)item1).id);
			} else {
				intent.putExtra("package", item1.getPackageName());
				intent.putExtra("activity", item1.getClassName());
			}
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}
}
