package com.peldarex.ilauncher;

/**
 * Removes the package of every item flagged as unavailable from the label store and marks
 * the item for removal.
 */
class ItemScanVisitor implements ItemFilter {
    final ItemScanTask task;

    ItemScanVisitor(ItemScanTask task) {
        this.task = task;
    }

    @Override
    public boolean accept(ItemInfo item, ItemFilterResult result) {
        // result.remove makes the pass remove the item; false is returned so the pass goes on.
        if (item.unavailable) {
            task.activity.database.removeApplication(item.getPackageName());
            result.remove = true;
        }
        return false;
    }
}
