package com.peldarex.ilauncher;

/**
 * Gives calendar items that have no stored icon the calendar icon from the icon factory.
 */
class CalendarIconFilter implements ItemFilter {
    final LauncherActivity activity;

    CalendarIconFilter(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(ItemInfo item, ItemFilterResult result) {
        // Icon lookup is by package and class, so shortcuts with the same package stay separate.
        if (item.kind == AppCategoryMatcher.CATEGORY_CALENDAR && !activity.database
                .hasIcon(item.getPackageName(), item.getClassName())) {
            // Changed, so the list holding the item is redrawn. Returning true stops the walk of
            // the current list, which is the dock or one page.
            item.setIcon(activity.iconFactory.createCalendarIcon(activity.fontProvider));
            result.changed = true;
            return true;
        }
        return false;
    }
}
