package com.peldarex.ilauncher;

import android.graphics.Bitmap;

/**
 * Updates items whose stored type differs from their current one and gives them
 * the given bitmap as badge.
 */
class BitmapAssignVisitor implements ItemFilter {
    final LauncherActivity activity;
    private final Bitmap bitmap;

    BitmapAssignVisitor(LauncherActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public boolean accept(ItemInfo item, ItemFilterResult result) {
        // Only items whose stored type has changed are touched and reported as changed.
        int kind = activity.appTypes.categoryOf(item.getPackageName(), item.getClassName());
        if (kind != item.kind) {
            item.clearSoftIcons();
            item.kind = kind;
            item.badge = bitmap;
            item.disabled = activity.appTypes.matchesEntry(item);
            result.changed = true;
            return true;
        }
        return false;
    }
}
