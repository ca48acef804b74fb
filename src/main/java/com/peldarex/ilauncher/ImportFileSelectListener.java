/*
 * Starts an ImportIconsTask for the backup file the user tapped; which is the position in the
 * adapter, and the adapter item at that position is the chosen IconBackupFile wrapper.
 */
package com.peldarex.ilauncher;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

class ImportFileSelectListener implements DialogInterface.OnClickListener {

    final ImportIconsListener importListener;
    private final ArrayAdapter adapter;

    ImportFileSelectListener(ImportIconsListener importListener,
                             ArrayAdapter adapter) {
        this.importListener = importListener;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        IconBackupFile file = (IconBackupFile) adapter.getItem(which);
        new ImportIconsTask(importListener.settings.getActivity(), file.getFile()).execute();
    }
}
