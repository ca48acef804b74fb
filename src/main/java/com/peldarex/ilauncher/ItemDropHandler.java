package com.peldarex.ilauncher;

/**
 * Gives items of kind 3 that have no stored icon the default icon from the app loader.
 */
class ItemDropHandler implements ItemFilter {
    final LauncherActivity activity;

    ItemDropHandler(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(ItemInfo item, ItemFilterResult result) {
        // Icon lookup is by package and class, so shortcuts with the same package stay separate.
        if (item.kind == 3 && !activity.database
                .hasIcon(item.getPackageName(), item.getClassName())) {
            item.setIcon(activity.iconFactory.createCalendarIcon(activity.fontProvider));
            result.changed = true;
            return true;
        }
        return false;
    }
}
