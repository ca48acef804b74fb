package com.peldarex.ilauncher;

import android.content.DialogInterface;

/**
 * App-type picker click listener that applies the selected type to the pending item,
 * stores it, hands the type over from any item that held it before and re-places the item.
 */
class AppPickerClickListener implements DialogInterface.OnClickListener {
    final LauncherActivity activity;
    private final ItemInfo item;
    private final int[] values;

    AppPickerClickListener(LauncherActivity activity, int[] values, ItemInfo item) {
        this.activity = activity;
        this.values = values;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes into values, so values must line up with the dialog's items.
        final int appType = values[which];
        activity.resetAppType(item);
        activity.appTypes.setOverride(appType, item.getPackageName(), item.getClassName());
        activity.database.updateAppType(item.getPackageName(), item.getClassName(), appType);
        // The visitor runs before item.kind is set, so the item itself does not match the target
        // type.
        activity.applyFilter(new ItemUpdateVisitor(this, appType, item));
        item.kind = appType;
        item.clearSoftIcons();
        item.disabled = activity.appTypes.matchesEntry(item);
        activity.refreshItem(item);
    }
}
