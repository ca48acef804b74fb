/*
 * Preference host activity: sets its content layout after the title-bar setup in super.onCreate,
 * and adds fragments into the preference scroll view container.
 */
package iOS.preference;

import android.os.Bundle;

import iOS.activity.ActivityFragment;
import iOS.activity.FragmentTitleBarActivity;

import net.norteza.res.Id;
import net.norteza.res.Layout;

public class PreferenceActivity extends FragmentTitleBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Layout.preference_activity);
	}
	
	protected void showFragment(ActivityFragment fragment) {
		getSupportFragmentManager().beginTransaction().add(Id.preference_scroll_view, fragment).commit();
	}
}
