package com.peldarex.ilauncher;

import android.os.Bundle;

import java.util.Collections;
import java.util.Vector;

/**
 * Lists the hidden apps by title (mode 1); tapping one puts it back on the home screen.
 */
public class ActivityAppManagement extends LauncherListActivity
{
	int mode;
	LauncherActivity target;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The base class finishes without a running launcher.
		if (isFinishing())
			return;

		// Without the extra the mode is 1, the hidden-apps list.
		mode = getIntent().getIntExtra("mode", 1);
		// Not null here: the base class has already finished when no launcher is running.
		target = ((Application)getApplication()).getLauncherActivity();

		// Only apps whose stored location is negative, i.e. hidden ones, with their icons.
		Vector items = target.database.getApplications(target, true);
		// Sorted before the adapter takes the list, so rows appear in title order.
		Collections.sort(items, new AppTitleComparator(this));

		contents = new AppListAdapter(this, fontProvider, items);
		contents.setIconWidth(appearance.baseIconWidth);
		contents.setIconHeight(appearance.baseIconHeight);
		listView.setAdapter(contents);
		listView.setOnItemClickListener(new AppManagementItemClickListener(this));
		listView.setOnScrollListener(new AppListScrollListener(this));
	}

	/**
	 * Icons are loaded with the list, so nothing is left to load when scrolling stops.
	 */
	void onScrollIdle()
	{
	}
}
