/*
 * Base for list screens: shows the list layout and takes appearance settings and fonts from the
 * running launcher activity. If there is no launcher activity, or it is finishing, this screen
 * finishes at once and appearance and fontProvider stay null. Otherwise it calls awaitTasks on app
 * pages 1 through the app page count before returning.
 */
package com.peldarex.ilauncher;

import android.os.Bundle;

import iOS.activity.TitleBarActivity;
import iOS.widget.ListView;

public class LauncherListActivity extends TitleBarActivity
{
	protected ListView listView;
	protected AppListAdapter contents;
	
	// Launcher objects
	protected LayoutConstants appearance;
	protected FontProvider fontProvider;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list);
		listView = (ListView)findViewById(R.id.list);
		
		LauncherActivity instance = ((Application)getApplication()).getLauncherActivity();
		if (instance == null || instance.isFinishing())
		{
			finish();
		}
		else
		{
			appearance = instance.settings;
			fontProvider = instance.fontProvider;
			
			int pageCount = instance.getAppPageCount();
			ItemPage page;
			for (int i = 1; i <= pageCount; i++)
			{
				page = instance.getPage(i);
				page.awaitTasks();
			}
		}
	}
}
