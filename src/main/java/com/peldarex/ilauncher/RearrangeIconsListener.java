/*
 * Shows a confirmation dialog before icons are rearranged by name. OK passes the current launcher
 * activity to RearrangeConfirmListener, and cancel has no listener.
 */
package com.peldarex.ilauncher;

import iOS.activity.IosDialog;
import iOS.preference.OnPreferenceClickListener;
import iOS.preference.Preference;

class RearrangeIconsListener implements OnPreferenceClickListener {

    final LauncherSettingsFragment settings;

    RearrangeIconsListener(LauncherSettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        LauncherActivity activity = ((Application) settings.getActivity().getApplication()).getLauncherActivity();
        // With no registered launcher there is nothing to rearrange, so the settings activity is
        // closed; the click is still reported as handled.
        if (activity == null) {
            settings.getActivity().finish();
        } else {
            IosDialog confirmDialog = new IosDialog(settings.getActivity());
            confirmDialog.setTitle(R.string.rearrange_icons_by_name);
            confirmDialog.setMessage(R.string.message_cant_be_undone);
            confirmDialog.setCancelButton(android.R.string.cancel, null);
            confirmDialog.setOkButton(android.R.string.ok, new RearrangeConfirmListener(this, activity));
            confirmDialog.show();
        }
        return true;
    }
}
