package com.peldarex.ilauncher;

import android.os.Bundle;

/**
 * The launcher's settings activity: the title-bar preference activity showing
 * LauncherSettingsFragment.
 */
public class PreferenceActivity extends iOS.preference.PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate is where a saved fragment is restored, so the check below runs after it.
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null)
			showFragment(new LauncherSettingsFragment());
	}
}
