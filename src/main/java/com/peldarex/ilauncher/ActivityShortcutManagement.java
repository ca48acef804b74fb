/*
 * Builds one row per activity that answers ACTION_CREATE_SHORTCUT, sorted by display name, and
 * each row carries an explicit intent for ShortcutItemClickListener to start. The provider's reply
 * comes back through onActivityResult, which parses it with the running launcher's icon factory,
 * stores it in the launcher database and places it on the pages.
 */
package com.peldarex.ilauncher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Lists the activities that create shortcuts. The tapped one is started for a result, and the
 * shortcut it returns is added to the home screen.
 */
public class ActivityShortcutManagement extends LauncherListActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The base class finishes without a running launcher.
		if (isFinishing())
			return;

		PackageManager pm = getPackageManager();
		List infos = pm.queryIntentActivities(new Intent(Intent.ACTION_CREATE_SHORTCUT), 0);
		// The rows are built in this sorted order, so the adapter order is the display-name order.
		Collections.sort(infos, new ResolveInfo.DisplayNameComparator(pm));

		Vector entries = new Vector();
		for (int i = 0; i < infos.size(); i++)
		{
			ResolveInfo info = (ResolveInfo)infos.get(i);
			ActivityInfo ai = info.activityInfo;
			// Each row gets its own explicit intent, so starting it reaches only that activity
			// instead of letting the system choose a provider.
			Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
			intent.setComponent(new ComponentName(ai.packageName, ai.name));
			// When the label loads as null, the row shows the activity's class name instead.
			CharSequence label = info.loadLabel(pm);
			entries.add(new ShortcutEntry(label == null ? ai.name : label.toString(), info.loadIcon(pm), intent));
		}

		contents = new AppListAdapter(this, fontProvider, entries);
		contents.setIconWidth(appearance.baseIconWidth);
		contents.setIconHeight(appearance.baseIconHeight);
		listView.setAdapter(contents);
		listView.setOnItemClickListener(new ShortcutItemClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled provider leaves the list open for another choice.
		if (requestCode != 0 || resultCode != Activity.RESULT_OK)
			return;
		LauncherActivity launcher = ((Application)getApplication()).getLauncherActivity();
		// The launcher may be gone by the time the provider replies; then there is nowhere to add
		// the shortcut, so the list just closes.
		if (launcher == null || launcher.isFinishing())
		{
			finish();
			return;
		}
		ShortcutParser sc = ShortcutParser.parse(data, launcher.iconFactory);
		// parse returns null when the reply has no name or no intent; nothing is stored then, but
		// the list still closes below.
		if (sc != null)
		{
			// The database insert comes first, and its result is what the launcher places on the
			// pages.
			launcher.addItemToPages(launcher.database.insertShortcut(sc.name, sc.icon, sc.intent));
			Toast.makeText(
					launcher,
					String.format(launcher.getString(R.string.message_shortcut_created),
							sc.name), Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}
