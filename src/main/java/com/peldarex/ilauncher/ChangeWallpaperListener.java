/*
 * Starts the system wallpaper picker through a chooser and, before launching it, asks the
 * WallpaperManager for a wallpaper sized to the default display.
 */
package com.peldarex.ilauncher;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.WindowManager;

import iOS.preference.OnPreferenceClickListener;
import iOS.preference.Preference;

class ChangeWallpaperListener implements OnPreferenceClickListener {

    final LauncherSettingsFragment settings;

    ChangeWallpaperListener(LauncherSettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = android.content.Intent.createChooser(
                new Intent(Intent.ACTION_SET_WALLPAPER),
                settings.getText(R.string.chooser_wallpaper)
        );
        // The display's width and height are suggested before the chooser starts, so the picker
        // that then runs can read the requested size.
        Display display = ((WindowManager) settings.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WallpaperManager wallpaperManager = (WallpaperManager) settings.getActivity().getSystemService(Context.WALLPAPER_SERVICE);
        wallpaperManager.suggestDesiredDimensions(display.getWidth(), display.getHeight());
        settings.startActivity(intent);
        return true;
    }
}
