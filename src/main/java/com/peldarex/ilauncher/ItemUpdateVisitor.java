package com.peldarex.ilauncher;

/**
 * Returns items that hold the target type to their default type and moves their badge
 * to the given item.
 */
class ItemUpdateVisitor implements ItemFilter {
    /**
     * Gives each type a single holder: the previous holder goes back to its default type.
     */
    final AppPickerClickListener parent;
    private final int target;
    private final ItemInfo item;

    ItemUpdateVisitor(AppPickerClickListener parent, int target, ItemInfo item) {
        this.parent = parent;
        this.target = target;
        this.item = item;
    }

    @Override
    public boolean accept(ItemInfo info, ItemFilterResult result) {
        if (info.kind == target) {
            info.kind = parent.activity.appTypes.categoryOf(info);
            info.disabled = parent.activity.appTypes.matchesEntry(info);
            info.clearSoftIcons();
            // The badge moves over to the new holder of the type.
            item.badge = info.badge;
            info.badge = null;
            result.changed = true;
            return true;
        }
        return false;
    }
}
