/*
 * Finishes a folder hover after its shrink-back. It clears controller.frozen so tasks can be
 * scheduled again, adds a null placeholder for the dragged item when the folder is below
 * FolderInfo.maxItems, and opens the folder at its index on the current page.
 */
package com.peldarex.ilauncher;

class FolderHoverOpenRunner implements Runnable
{
    private final FolderInfo folder;
    final CreateTaskRunner runner;
    
    FolderHoverOpenRunner(final CreateTaskRunner runner, final FolderInfo folder) {
        this.runner = runner;
        this.folder = folder;
    }
    
    @Override
    public void run() {
        this.runner.controller.frozen = false;
        if (this.folder.getItemCount() < FolderInfo.maxItems) {
            this.folder.addItem((ItemInfo)null);
        }
        this.runner.controller.launcher.controller.openFolderAt(this.runner.controller.launcher.getCurrentItemPage().indexOfIcon(this.folder), false);
    }
}
