package com.peldarex.ilauncher;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcelable;

/**
 * Reads a shortcut from a CREATE_SHORTCUT result or an INSTALL_SHORTCUT broadcast: its name, the
 * intent it launches and its icon, framed and sized like an app icon.
 */
class ShortcutParser {

    String name;
    Intent intent;
    Bitmap icon;

    /**
     * Returns null when the name or the intent is missing. The icon is the bitmap extra, else the
     * icon resource of the sending package, else the system's default activity icon.
     */
    static ShortcutParser parse(Intent data, IconFactory factory) {
        if (data == null)
            return null;
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (name == null || intent == null)
            return null;

        PackageManager pm = Application.appContext.getPackageManager();
        Bitmap bitmap = null;
        Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        if (extra instanceof Bitmap) {
            bitmap = (Bitmap) extra;
        } else {
            extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            if (extra instanceof Intent.ShortcutIconResource) {
                Intent.ShortcutIconResource res = (Intent.ShortcutIconResource) extra;
                try {
                    Resources resources = pm.getResourcesForApplication(res.packageName);
                    // resourceName is a full "package:type/name" name, so no default type or
                    // package is passed.
                    int id = resources.getIdentifier(res.resourceName, null, null);
                    bitmap = IconUtils.drawableToBitmap(resources.getDrawable(id));
                } catch (Throwable err) {
                    bitmap = null;
                }
            }
        }
        if (bitmap == null) {
            bitmap = IconUtils.drawableToBitmap(pm.getDefaultActivityIcon());
        }

        ShortcutParser sc = new ShortcutParser();
        sc.name = name;
        sc.intent = intent;
        // Framed and scaled the way IconFactory.createActivityIcon treats app icons.
        sc.icon = factory.scaleToIconSize(factory.cropAndFrameIcon(bitmap));
        return sc;
    }
}
