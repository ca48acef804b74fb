/*
 * Opens the app management screen through the fragment's openAppManagement with mode 1 and reports
 * the click as handled.
 */
package com.peldarex.ilauncher;

import iOS.preference.OnPreferenceClickListener;
import iOS.preference.Preference;

class RestoreHiddenAppsListener implements OnPreferenceClickListener {

    final LauncherSettingsFragment settings;

    RestoreHiddenAppsListener(LauncherSettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        settings.openAppManagement(1);
        return true;
    }
}
