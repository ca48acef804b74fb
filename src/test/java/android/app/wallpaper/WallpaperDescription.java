package android.app.wallpaper;

/**
 * Host fix, not program code: Robolectric 4.18.1's ShadowWallpaperManager declares fields of this
 * type, which the Android 15 (SDK 35) framework jar lacks (it came with SDK 36), so
 * WallpaperManager could not even be loaded under Robolectric. An empty class lets it load; on
 * SDK 35 nothing uses it.
 */
public final class WallpaperDescription {
}
