/*
 * Handles incoming shortcut broadcasts only while the wallpaper controller's settings allow
 * shortcuts. A broadcast that ShortcutParser cannot turn into a shortcut is dropped without a
 * message. The shortcut is first inserted into the database, and the item returned by
 * insertShortcut is what gets added to the pages. The toast formats the shortcut's name into
 * message_shortcut_created.
 */
package com.peldarex.ilauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Receives shortcut broadcasts, adds the parsed shortcut to the pages and shows a
 * confirmation toast.
 */
class ShortcutReceiver extends BroadcastReceiver {
    final LauncherActivity activity;

    ShortcutReceiver(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.wallpaperController.getSettings().isShortcutAllowed()) {
            ShortcutParser sc = ShortcutParser.parse(intent, activity.iconFactory);
            if (sc != null) {
                activity.addItemToPages(activity.database.insertShortcut(sc.name, sc.icon, sc.intent));
                Toast.makeText(
                        activity,
                        String.format(activity.getString(R.string.message_shortcut_created),
                                sc.name), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
