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
		// Mode 1 moves the tapped item to target; mode 2 returns the chosen item to the caller and
		// finishes.
		switch (activity.mode) {
		case 1 :
			final ItemInfo item = (ItemInfo)activity.listAdapter.getItem(position);
			activity.target.addItem(item);
			activity.listAdapter.remove(item);
			break;
		case 2 :
			final ItemInfo item1 = (ItemInfo)activity.listAdapter.getItem(position);
			final Intent intent = activity.getIntent();
			if (item1 instanceof ShortcutInfo) {
				// Shortcuts are identified by id, other items by package plus activity name.
				intent.putExtra("shortcutId", ((ShortcutInfo)item1).shortcutId);
			} else {
				final String pkg = item1.getPackageName();
				final String ac = item1.getActivityName();
				intent.putExtra("package", pkg);
				intent.putExtra("activity", ac);
			}
			activity.setResult(Activity.RESULT_CANCELED, intent);
			activity.finish();
		}
	}
}
