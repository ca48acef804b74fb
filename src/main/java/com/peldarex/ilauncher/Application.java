package com.peldarex.ilauncher;

import android.content.Context;
import android.os.Build;

/**
 * The process-wide state: the running launcher and the platform flags the views read.
 */
public class Application extends android.app.Application {
	/**
	 * Set in onCreate, so these are null until the process's Application has been created.
	 */
	public static Application instance;
	public static Context appContext;
	public static boolean hardwareAccelerated;
	public static boolean hasPropertyAnimation;
	public static boolean isHoneyComb;
	public static boolean useAnimator;
	public static boolean needsInvalidate;
	public static boolean largeIcons;

	private LauncherActivity launcherActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = this;
		// All five flags are true from API 11 (Honeycomb) on, and false below it.
		boolean honeycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		hardwareAccelerated = honeycomb;
		hasPropertyAnimation = honeycomb;
		isHoneyComb = honeycomb;
		useAnimator = honeycomb;
		needsInvalidate = honeycomb;
	}

	/** The running launcher, or null. */
	public LauncherActivity getLauncherActivity() {
		// The launcher clears this in its onDestroy only if it is still this launcher.
		return launcherActivity;
	}

	void setLauncherActivity(LauncherActivity activity) {
		launcherActivity = activity;
	}

	public WallpaperController getWallpaperController() {
		// Null while no launcher is running.
		return launcherActivity == null ? null : launcherActivity.wallpaperController;
	}

	/** The wallpaper has changed: the launcher's picture of it is out of date. */
	public void onWallpaperChanged() {
		if (launcherActivity != null) {
			launcherActivity.wallpaperController.clearWallpaper();
		}
	}

	/**
	 * The key an item is found again by (LauncherActivity.findItem): {package, class}, or
	 * {shortcut id} for a shortcut.
	 */
	public Object[] packItem(ItemInfo item) {
		if (item instanceof ShortcutInfo) {
			// The key travels as a Serializable intent extra ("app" in IconChangerActivity), so it
			// holds only a Long or Strings. Length 1 marks a shortcut for findItem.
			return new Object[] {Long.valueOf(((ShortcutInfo) item).id)};
		}
		return new Object[] {item.getPackageName(), item.getClassName()};
	}
}
