/*
 * Handed to startGrow for a hovered folder; schedules the same hover task id again 1000 ms later
 * with that folder, whose second run opens it.
 */
package com.peldarex.ilauncher;

class FolderOpenRunner implements Runnable
{
	private final int mode;
    final CreateTaskRunner runner;
    private final ItemInfo item;
    
    FolderOpenRunner(final CreateTaskRunner runner, final int mode, final ItemInfo item) {
        this.runner = runner;
        this.mode = mode;
        this.item = item;
    }
    
    @Override
    public void run() {
        this.runner.controller.schedule(this.mode, 1000, new Object[] { this.item });
    }
}
