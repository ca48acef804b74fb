/*
 * Settings screen of the launcher. Each action preference gets a click listener holding this
 * fragment, and those listeners call back into pickImage, openAppManagement and finishLauncher.
 * onCreate records layout settings as -1, 0 or 1 and removes preferences the screen size does not
 * support. onResume compares those snapshots with the current shared preferences and restarts the
 * launcher when one changed. onActivityResult turns an image picked with request code 1 into the
 * launcher logo.
 */
package com.peldarex.ilauncher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.widget.Toast;

import iOS.preference.OnPreferenceClickListener;
import iOS.preference.Preference;
import iOS.preference.PreferenceFragment;
import iOS.preference.PreferenceScreenManager;

public class LauncherSettingsFragment extends PreferenceFragment {

    private Preference restoreHiddenAppsPreference;
    private Preference rearrangeIconsPreference;
    private Preference addShortcutPreference;
    private Preference exportIconsPreference;
    private Preference importIconsPreference;
    private Preference changeWallpaperPreference;
    private Preference exitLauncherPreference;
    private Preference changeLogoPreference;

    /**
     * Each holds -1 when the setting does not apply to this device and its preference was removed,
     * otherwise 1 or 0 for the boolean read in onCreate.
     */
    private int stretchState, tabletLayoutState, fiveRowsState, spotlightSearchState;

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

    /**
     * Every listener is built with this fragment so that, when clicked, it can reach getActivity
     * and the helper methods below.
     */
    private OnPreferenceClickListener restoreHiddenAppsClickListener = new RestoreHiddenAppsListener(this);

    private OnPreferenceClickListener rearrangeIconsClickListener = new RearrangeIconsListener(this);

    private OnPreferenceClickListener addShortcutClickListener = new AddShortcutListener(this);

    private OnPreferenceClickListener changeWallpaperClickListener = new ChangeWallpaperListener(this);

    private OnPreferenceClickListener exitLauncherClickListener = new ExitLauncherListener(this);

    private OnPreferenceClickListener exportIconsClickListener = new ExportIconsListener(this);

    private OnPreferenceClickListener importIconsClickListener = new ImportIconsListener(this);

    private OnPreferenceClickListener changeLogoClickListener = new ChangeLogoListener(this);

    /**
     * Taken from the Application in onCreate, which closes the activity when it is null; it also
     * supplies the spotlightSearchState snapshot.
     */
    WallpaperController wallpaperController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreferencesResource(R.xml.pref);
        LauncherActivity launcherActivity = ((Application) getActivity().getApplication()).getLauncherActivity();
        // Without a live launcher or a wallpaper controller, the settings activity closes itself
        // and returns before any preference is bound.
        if (launcherActivity == null || launcherActivity.isFinishing()) {
            getActivity().finish();
            return;
        }
        wallpaperController = ((Application) getActivity().getApplication()).getWallpaperController();
        if (wallpaperController == null) {
            getActivity().finish();
            return;
        }
        // Every key looked up here must exist in the preference XML, because the results are used
        // without a null check.
        PreferenceScreenManager screen = getPreferenceManager();
        restoreHiddenAppsPreference = screen.findPreference("restoreHiddenApps");
        rearrangeIconsPreference = screen.findPreference("rearrangeIconsByName");
        addShortcutPreference = screen.findPreference("addShortcut");
        exportIconsPreference = screen.findPreference("exportIcons");
        importIconsPreference = screen.findPreference("importIcons");
        changeWallpaperPreference = screen.findPreference("changeWallpaper");
        exitLauncherPreference = screen.findPreference("exitLauncher");
        changeLogoPreference = screen.findPreference("changeLogo");
        restoreHiddenAppsPreference.setOnPreferenceClickListener(restoreHiddenAppsClickListener);
        rearrangeIconsPreference.setOnPreferenceClickListener(rearrangeIconsClickListener);
        addShortcutPreference.setOnPreferenceClickListener(addShortcutClickListener);
        exportIconsPreference.setOnPreferenceClickListener(exportIconsClickListener);
        importIconsPreference.setOnPreferenceClickListener(importIconsClickListener);
        changeWallpaperPreference.setOnPreferenceClickListener(changeWallpaperClickListener);
        exitLauncherPreference.setOnPreferenceClickListener(exitLauncherClickListener);
        changeLogoPreference.setOnPreferenceClickListener(changeLogoClickListener);
        SharedPreferences preferences = getSharedPreferences();
        // Stretch is offered only on medium or large screens; otherwise the preference is removed
        // and -1 stops onResume from comparing it. Tablet layout needs a large screen, and the
        // five-row option needs room for labels.
        if (launcherActivity.settings.isMediumScreen || launcherActivity.settings.isLargeScreen) {
            stretchState = preferences.getBoolean("enableStretch", true) ? 1 : 0;
        } else {
            removePreferenceByKey("enableStretch");
            stretchState = -1;
        }
        if (launcherActivity.settings.isLargeScreen) {
            tabletLayoutState = preferences.getBoolean("tabletLayout", true) ? 1 : 0;
        } else {
            removePreferenceByKey("tabletLayout");
            tabletLayoutState = -1;
        }
        if (launcherActivity.settings.hasRoomForLabels()) {
            fiveRowsState = preferences.getBoolean("5rows", false) ? 1 : 0;
        } else {
            removePreferenceByKey("5rows");
            fiveRowsState = -1;
        }
        // spotlightSearchState is always 0 or 1, read from the wallpaper controller's settings
        // rather than from the shared preferences.
        spotlightSearchState = wallpaperController.getSettings().isSpotlightSearchEnabled() ? 1 : 0;
        // Created here and registered in onStart.
        preferenceChangeListener = new PreferenceChangeListener(this);
    }


    @Override
    public void onResume() {
        /*
         * Restart the launcher when a layout-related setting changed
         */
        LauncherActivity launcherActivity = ((Application) getActivity().getApplication()).getLauncherActivity();
        SharedPreferences preferences = getSharedPreferences();
        // A setting counts as changed when its snapshot is not -1 and the stored boolean differs
        // from it. The snapshot is also the getBoolean default, so a missing key never counts as a
        // change. Example: stretchState 1 with enableStretch now false gives true != false, a
        // change.
        boolean changed = stretchState >= 0 &&
                (stretchState != 0) != preferences.getBoolean("enableStretch", stretchState != 0);
        // Only a stretch change clears stored icons and folder contents before the restart; the
        // other settings are checked after this block, so they cannot trigger the clearing.
        if (changed && launcherActivity != null) {
            launcherActivity.database.clearIcons();
            launcherActivity.database.clearFolderContents();
        }
        // Once changed is true, || short-circuits and the remaining preferences are not read.
        changed = changed ||
                (tabletLayoutState >= 0 &&
                        (tabletLayoutState != 0) != preferences.getBoolean("tabletLayout", tabletLayoutState != 0));
        changed = changed ||
                (fiveRowsState >= 0 &&
                        (fiveRowsState != 0) != preferences.getBoolean("5rows", fiveRowsState != 0));
        changed = changed ||
                (spotlightSearchState >= 0 &&
                        (spotlightSearchState != 0) != preferences.getBoolean("useSpotlightSearch", spotlightSearchState != 0));
        // restartLauncher finishes this activity, and super.onResume still runs afterwards.
        if (changed) {
            restartLauncher();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so preference changes arrive only while the
        // fragment is started; the two calls must stay paired.
        getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    /**
     * Closes the settings activity and asks the launcher to restart so layout settings take
     * effect.
     */
    private void restartLauncher() {
        // The settings activity is finished first; getActivity still returns it, so the
        // Application lookup that follows works.
        getActivity().finish();
        LauncherActivity activity = ((Application) getActivity().getApplication()).getLauncherActivity();
        if (activity != null) {
            activity.restartLauncher();
        }
    }

    /**
     * Called by ExitLauncherListener; it closes this settings activity and also the launcher
     * activity when one is registered.
     */
    final void finishLauncher() {
        getActivity().finish();
        LauncherActivity activity = ((Application) getActivity().getApplication()).getLauncherActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Opens ActivityAppManagement with the given mode as an int extra; RestoreHiddenAppsListener
     * passes 1.
     */
    void openAppManagement(int mode) {
        Intent intent = new Intent(getActivity(), ActivityAppManagement.class);
        intent.putExtra("mode", mode);
        startActivity(intent);
    }

    /**
     * Requests any image type through ACTION_GET_CONTENT with request code 1, which
     * onActivityResult matches; ChangeLogoListener and LogoOptionListener both start it.
     */
    final void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LauncherActivity launcherActivity = ((Application) getActivity().getApplication()).getLauncherActivity();
        // Without a registered launcher every result is dropped, including results for other
        // request codes.
        if (launcherActivity != null) {
            if (requestCode == 1) {
                // resultCode is not read; a pick that returns a null intent or URI ends handling
                // here.
                if (data == null || data.getData() == null) {
                    return;
                }
                // Resolves the content URI to a file path through the MediaStore DATA column,
                // because IconUtils.decodeFile takes a path.
                Cursor cursor = getActivity().getContentResolver().query(data.getData(),
                        new String[]{MediaStore.Images.Media.DATA}, null, null, null
                );
                // A null cursor, or one without a row, leaves the logo unchanged and shows no
                // message.
                if (cursor != null) {
                    try {
                        if (cursor.moveToNext()) {
                            // A garbage collection is requested before decoding a possibly large
                            // image. An OutOfMemoryError during decoding or scaling is caught
                            // below and reported as image too large.
                            System.gc();

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            Bitmap logo = IconUtils.decodeFile(cursor.getString(0), options);
                            // A null bitmap means the file could not be decoded; returning inside
                            // the try still closes the cursor in the finally.
                            if (logo == null) {
                                Toast.makeText(launcherActivity, R.string.message_wrong_file, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // 84 dp converted to pixels for the current density, for example 168
                            // px at a density of 2.
                            int maxLogoSize = Math.round(TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    84f,
                                    getResources().getDisplayMetrics()));
                            // The longer side is scaled down to maxLogoSize and the other side
                            // keeps the aspect ratio, with the float cast avoiding integer
                            // division. With maxLogoSize 168, 400x200 becomes 168x84, 100x300
                            // becomes 56x168, and 150x100 fits and stays unchanged.
                            if (logo.getWidth() > maxLogoSize && logo.getWidth() >= logo.getHeight()) {
                                logo = IconUtils.scaleBitmap(logo,
                                        maxLogoSize,
                                        Math.round(maxLogoSize * (logo.getHeight() / (float) logo.getWidth())),
                                        true);

                            } else if (logo.getHeight() > maxLogoSize && logo.getHeight() >= logo.getWidth()) {
                                logo = IconUtils.scaleBitmap(logo,
                                        Math.round(maxLogoSize * (logo.getWidth() / (float) logo.getHeight())),
                                        maxLogoSize,
                                        true);
                            }
                            // The scaled or original bitmap is stored in the database, the same
                            // store ChangeLogoListener checks with hasLogo.
                            launcherActivity.database.updateLogo(logo);
                        }
                    } catch (OutOfMemoryError oom) {
                        Toast.makeText(launcherActivity, R.string.message_image_too_large, Toast.LENGTH_SHORT).show();
                    } finally {
                        cursor.close();
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
