/*
 * Reads launcher settings from the application's default shared preferences, each with its own
 * default when the key is absent, and writes the locale through a chained edit session. Writes
 * must run in the order beginEdit, setters, commit, because the setters use the editor that
 * beginEdit creates and commit discards.
 */
package com.peldarex.ilauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
	private SharedPreferences prefs;

	public PreferenceStore(Context context) {
		prefs = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public boolean isStretchEnabled() {
		return prefs.getBoolean("enableStretch", true);
	}

	/**
	 * Returns null when the key was never stored, so callers can tell an unset value from an
	 * explicit true or false.
	 */
	public Boolean getTabletLayout() {
		return !prefs.contains("tabletLayout") ? null : Boolean.valueOf(prefs.getBoolean(
				"tabletLayout", true));
	}

	public boolean isSpotlightSearchEnabled() {
		return prefs.getBoolean("useSpotlightSearch", true);
	}

	public boolean isShadowHidden() {
		return prefs.getBoolean("hideShadow", false);
	}

	public boolean isShortcutAllowed() {
		return prefs.getBoolean("allowShortcut", false);
	}

	public boolean isFiveRowsEnabled() {
		return prefs.getBoolean("5rows", false);
	}

	public boolean isAnimationOnResume() {
		return prefs.getBoolean("animationOnResume", false);
	}

	public String getLocale() {
		return prefs.getString("locale", null);
	}

	public boolean isWallpaperShadeEnabled() {
		return prefs.getBoolean("wallpaperShade", true);
	}

	private SharedPreferences.Editor editor;

	public PreferenceStore beginEdit() {
		editor = prefs.edit();
		return this;
	}

	public PreferenceStore setLocale(String locale) {
		editor.putString("locale", locale);
		return this;
	}

	public PreferenceStore commit() {
		// Writes synchronously. Clearing the editor means a later setter fails until beginEdit is
		// called again.
		editor.commit();
		editor = null;
		return this;
	}
}
