/*
 * Asks for a backup filename in a dialog. Its OK button hands the input to
 * ExportFilenameConfirmListener, which starts the export, and its cancel button has no listener.
 */
package com.peldarex.ilauncher;

import android.widget.EditText;

import iOS.activity.IosDialog;
import iOS.preference.OnPreferenceClickListener;
import iOS.preference.Preference;
import iOS.widget.EditTextFactory;

class ExportIconsListener implements OnPreferenceClickListener {

    final LauncherSettingsFragment settings;

    ExportIconsListener(LauncherSettingsFragment launcherSettingsFragment) {
        this.settings = launcherSettingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The same EditText becomes the dialog's custom view and is also given to the confirm
        // listener, so the listener reads what the user typed.
        EditText editText = EditTextFactory.createEditText(settings.getActivity());
        IosDialog confirmDialog = new IosDialog(settings.getActivity());
        confirmDialog.setTitle(R.string.message_input_filename);
        confirmDialog.setCustomView(editText);
        confirmDialog.setCancelButton(android.R.string.cancel, null);
        confirmDialog.setOkButton(android.R.string.ok, new ExportFilenameConfirmListener(this, editText));
        confirmDialog.show();
        return true;
    }
}
