package com.peldarex.ilauncher;

/**
 * Runs {@link ItemScanVisitor} over all items unless the activity is finishing.
 */
class ItemScanTask implements Runnable {
    final LauncherActivity activity;

    ItemScanTask(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Skipped while finishing, so the label store is not changed during teardown.
        if (!activity.isFinishing()) {
            activity.applyFilter(new ItemScanVisitor(this));
        }
    }
}
