/*
 * Lists the backup files in the external-storage backup folder and shows them in a selection
 * dialog, whose ImportFileSelectListener starts importing the tapped file; when the folder cannot
 * be read, a toast naming its path appears instead.
 */
package com.peldarex.ilauncher;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import iOS.preference.OnPreferenceClickListener;
import iOS.preference.Preference;

import java.io.File;
import java.util.ArrayList;

class ImportIconsListener implements OnPreferenceClickListener {

    final LauncherSettingsFragment settings;

    ImportIconsListener(LauncherSettingsFragment launcherSettingsFragment) {
        this.settings = launcherSettingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        File backupDir = new File(Environment.getExternalStorageDirectory(), "iPear  iOS Launcher");
        File[] backups = backupDir.listFiles();
        // If the folder is missing, not a directory or cannot be listed (listFiles gives null on
        // an I/O error even for a directory), the user sees a message naming the path instead of
        // an empty list.
        if (backupDir.isDirectory() && backups != null) {
            ArrayList files = new ArrayList();
            // Only names ending with the backup extension are offered and other files are ignored;
            // if none match, the dialog opens with an empty list.
            for (File file : backups) {
                if (file.getName().endsWith(
                        ".iPear  iOS Launcher")) {
                    files.add(new IconBackupFile(file));
                }
            }
            // ArrayAdapter shows each IconBackupFile by its toString text in the system
            // select_dialog_item row. The same adapter goes to the click listener so tapped
            // positions map back to items.
            ArrayAdapter adapter = new ArrayAdapter(settings.getActivity(),
                    android.R.layout.select_dialog_item, files);
            AlertDialog.Builder builder = new AlertDialog.Builder(settings.getActivity());
            builder.setAdapter(adapter, new ImportFileSelectListener(this, adapter));
            builder.show();
        } else {
            // String.format inserts the File, whose toString is its path.
            Toast.makeText(settings.getActivity(),
                    String.format(
                            settings.getString(R.string.message_cannot_read_dir),
                            backupDir
                    ),
                    Toast.LENGTH_SHORT
            ).show();
        }
        return true;
    }
}
