/*
 * Handles the change-logo preference. When the launcher's database already holds a logo, it offers
 * change or remove in a list dialog; otherwise it opens the image picker directly.
 */
package com.peldarex.ilauncher;

import iOS.activity.ListDialog;
import iOS.preference.OnPreferenceClickListener;
import iOS.preference.Preference;

import java.util.LinkedHashMap;

class ChangeLogoListener implements OnPreferenceClickListener {

    final LauncherSettingsFragment settings;

    ChangeLogoListener(LauncherSettingsFragment launcherSettingsFragment) {
        this.settings = launcherSettingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        LauncherActivity launcherActivity = ((Application) settings.getActivity().getApplication()).getLauncherActivity();
        // Returning false when no launcher activity is registered reports the click as unhandled
        // and shows nothing.
        if (launcherActivity == null) {
            return false;
        }
        if (launcherActivity.database.hasLogo()) {
            // The keys are the string resource IDs themselves, which LogoOptionListener switches
            // on, and LinkedHashMap keeps change before remove in insertion order.
            LinkedHashMap map = new LinkedHashMap();
            map.put(R.string.change_logo, settings.getString(R.string.change_logo));
            map.put(R.string.remove_logo, settings.getString(R.string.remove_logo));
            ListDialog dialog = new ListDialog(settings.getActivity());
            dialog.setTitle(R.string.change_logo);
            dialog.setButtons(map);
            dialog.setOnItemClickListener(new LogoOptionListener(this, launcherActivity));
            dialog.show();
        } else {
            settings.pickImage();
        }
        return true;
    }
}
