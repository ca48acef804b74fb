/*
 * Applies settings changes to the running launcher. A changed "hideShadow" sets the launcher's
 * shadow mode, and a changed "wallpaperShade" reloads the wallpaper through the settings screen's
 * controller.
 */
package com.peldarex.ilauncher;

import android.app.Activity;
import android.content.SharedPreferences;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
    final LauncherSettingsFragment settingsScreen;

    PreferenceChangeListener(LauncherSettingsFragment screen)
    {
        settingsScreen = screen;
    }

    // Shared Preference listener for updating launcher
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        Activity activity = settingsScreen.getActivity();
        LauncherActivity launcher = ((Application)activity.getApplication()).getLauncherActivity();
        // If the launcher is gone or finishing, nothing is applied and the settings activity is
        // closed instead.
        if (launcher == null || launcher.isFinishing())
        {
            activity.finish();
        }
        else
        {
            // A true hideShadow maps to shadow mode 0; false or missing maps to 1.
            if (key.equals("hideShadow"))
                launcher.setShadowMode(prefs.getBoolean(key, false) ? 0 : 1);
            else
            if (key.equals("wallpaperShade"))
                settingsScreen.wallpaperController.loadWallpaper();
        }
    }
}
