package com.peldarex.ilauncher;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Host stand-in (robolectric.properties): Robolectric's WallpaperManager keeps the bitmap that is
 * set but getDrawable() always answers null, where a device answers its wallpaper. This one
 * answers the set home-screen bitmap.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow extends ShadowWallpaperManager {
    @Implementation
    protected Drawable getDrawable() {
        // null when no home-screen bitmap was set, so getDrawable answers null then as before.
        Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
        // Wrapped with the app's resources, so the drawable follows the app's density.
        return bitmap == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
    }
}
