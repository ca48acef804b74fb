/*
 * Opens the shortcut management screen when its preference is clicked, with mode 1 as an intent
 * extra; the fragment given to the constructor supplies both the context and the startActivity
 * call.
 */
package com.peldarex.ilauncher;

import android.content.Intent;

import iOS.preference.OnPreferenceClickListener;
import iOS.preference.Preference;

class AddShortcutListener implements OnPreferenceClickListener {

    final LauncherSettingsFragment settings;

    AddShortcutListener(LauncherSettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(settings.getActivity(), ActivityShortcutManagement.class);
        intent.putExtra("mode", 1);
        settings.startActivity(intent);
        return true;
    }
}
