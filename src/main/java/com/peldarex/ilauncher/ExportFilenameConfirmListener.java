/*
 * OK handler of the export filename dialog; it starts an IconExportTask with whatever text the
 * input holds at the moment OK is pressed.
 */
package com.peldarex.ilauncher;

import android.content.DialogInterface;
import android.widget.EditText;

class ExportFilenameConfirmListener implements DialogInterface.OnClickListener {

    final ExportIconsListener exportListener;
    private final EditText filenameInput;

    ExportFilenameConfirmListener(ExportIconsListener exportListener,
                                  EditText filenameInput) {
        this.exportListener = exportListener;
        this.filenameInput = filenameInput;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // The task's constructor shows its progress dialog here on the UI thread, and execute then
        // runs the export in the background.
        new IconExportTask(exportListener.settings.getActivity(), filenameInput.getText().toString()).execute();
    }
}
