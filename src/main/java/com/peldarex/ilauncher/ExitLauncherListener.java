/*
 * Lets the user leave the launcher. Clearing this package's preferred activities removes its
 * default-home choice so the system asks again, and finishLauncher then closes both the settings
 * screen and the launcher activity.
 */
package com.peldarex.ilauncher;

import android.app.Activity;

import iOS.preference.OnPreferenceClickListener;
import iOS.preference.Preference;

class ExitLauncherListener implements OnPreferenceClickListener {

    final LauncherSettingsFragment settings;

    ExitLauncherListener(LauncherSettingsFragment launcherSettingsFragment) {
        this.settings = launcherSettingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Activity activity = settings.getActivity();
        activity.getPackageManager().clearPackagePreferredActivities(activity.getPackageName());
        settings.finishLauncher();
        return true;
    }
}
