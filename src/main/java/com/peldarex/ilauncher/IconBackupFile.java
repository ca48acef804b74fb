package com.peldarex.ilauncher;

import java.io.File;

/**
 * An icon backup in the import list. The list shows the name the user typed on export, i.e. the
 * file name without the backup extension.
 */
class IconBackupFile {

    private final File file;

    IconBackupFile(File file) {
        this.file = file;
    }

    File getFile() {
        return file;
    }

    @Override
    public String toString() {
        String name = file.getName();
        // The backup extension holds no dot, so the last dot starts it.
        int dot = name.lastIndexOf('.');
        // Only the part after the last dot is dropped: "work.v2.x" shows as "work.v2", and a name
        // with no dot is shown whole.
        return dot < 0 ? name : name.substring(0, dot);
    }
}
