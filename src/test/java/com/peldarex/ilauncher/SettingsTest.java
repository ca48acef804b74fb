package com.peldarex.ilauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import iOS.preference.Preference;
import iOS.widget.AdapterListLayout;
import iOS.widget.Switcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.norteza.res.Id;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void theSettingsItemOpensTheScreenWithItsRowsAndItClosesWithoutALauncher() throws Exception {
        HomeScreen.installApps();
        ActivityController<LauncherActivity> home = HomeScreen.start();
        PreferenceActivity screen = openSettings(home.get()).get();
        assertFalse(screen.isFinishing());
        assertEquals(Arrays.asList("useSpotlightSearch", "hideShadow", "wallpaperShade", "allowShortcut",
                "animationOnResume", "restoreHiddenApps", "addShortcut", "rearrangeIconsByName", "changeLogo",
                "changeWallpaper", "exportIcons", "importIcons", "exitLauncher"), shownKeys(screen));
        assertTrue(row(screen, "changeLogo").isShown());

        home.pause().stop().destroy();
        assertTrue(Robolectric.buildActivity(PreferenceActivity.class).setup().get().isFinishing());
    }

    @Test
    public void turningSearchOffAndFiveRowsOnRestartsTheLauncherInTheNewLayout() throws Exception {
        // A screen tall enough for five rows offers the switch.
        RuntimeEnvironment.setQualifiers("w320dp-h540dp");
        HomeScreen.installApps();
        LauncherActivity launcher = HomeScreen.start().get();
        ActivityController<PreferenceActivity> settings = openSettings(launcher);
        slide(switcher(settings.get(), "useSpotlightSearch"));
        slide(switcher(settings.get(), "5rows"));
        assertFalse(launcher.isFinishing());
        // Back from elsewhere, the screen finds the changed layout and restarts the launcher.
        settings.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.get().isFinishing());
        LauncherActivity second = restarted(launcher);
        assertEquals(5, LayoutConstants.rowCount);
        assertEquals(20, LayoutConstants.pageCellCount);
        assertFalse(second.pageState.enabled);
        assertFalse(second.pagesLayout.getChildAt(0) instanceof ViewGroup);
    }

    @Test
    public void theLayoutRowsShowOnlyOnScreensThatOfferThem() throws Exception {
        HomeScreen.installApps();
        // 3.5 inches with no room for a fifth row, 3.9 inches with room, 5.8 inches.
        String[] screens = {"w320dp-h470dp", "w320dp-h540dp", "w480dp-h800dp"};
        String[][] offered = {{}, {"enableStretch", "5rows"}, {"enableStretch", "tabletLayout", "5rows"}};
        for (int i = 0; i < screens.length; i++) {
            RuntimeEnvironment.setQualifiers(screens[i]);
            ActivityController<LauncherActivity> home = HomeScreen.start();
            ActivityController<PreferenceActivity> settings = openSettings(home.get());
            List<String> shown = new ArrayList<String>(shownKeys(settings.get()));
            shown.retainAll(Arrays.asList("enableStretch", "tabletLayout", "5rows"));
            assertEquals(screens[i], Arrays.asList(offered[i]), shown);
            settings.pause().stop().destroy();
            home.pause().stop().destroy();
        }
    }

    @Test
    public void hidingShadowsChangesEveryPageAtOnce() throws Exception {
        HomeScreen.installApps();
        LauncherActivity launcher = HomeScreen.start().get();
        ActivityController<PreferenceActivity> settings = openSettings(launcher);
        slide(switcher(settings.get(), "hideShadow"));
        for (int i = 1; i <= launcher.getPageSpacing(); i++) {
            assertEquals(0, launcher.getPage(i).shadowType);
        }
        slide(switcher(settings.get(), "hideShadow"));
        for (int i = 1; i <= launcher.getPageSpacing(); i++) {
            assertEquals(1, launcher.getPage(i).shadowType);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWallpaperShadeComesAndGoesAtOnce() throws Exception {
        HomeScreen.installApps();
        LauncherActivity launcher = HomeScreen.start().get();
        ActivityController<PreferenceActivity> settings = openSettings(launcher);
        int bottom = launcher.appContainer.getBitmap().getHeight() - 1;
        assertColor(0xff1a3355, launcher.appContainer.getBitmap().getPixel(10, bottom));
        slide(switcher(settings.get(), "wallpaperShade"));
        assertColor(0xff3366aa, launcher.appContainer.getBitmap().getPixel(10, bottom));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeWallpaperStartsTheChooserAndTheLauncherShowsTheNewOne() throws Exception {
        HomeScreen.installApps();
        LauncherActivity launcher = HomeScreen.start().get();
        PreferenceActivity screen = openSettings(launcher).get();
        tap(row(screen, "changeWallpaper"));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The picker sets a red wallpaper and the system tells of the change.
        HomeScreen.setWallpaper(0xffcc0000);
        launcher.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        HomeScreen.frame(launcher);
        assertColor(0xffcc0000, launcher.appContainer.getBitmap().getPixel(10, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedLogoIsScaledStoredAndShownAtTheNextStartAndCanBeRemoved() throws Exception {
        HomeScreen.installApps();
        ActivityController<LauncherActivity> home = HomeScreen.start();
        LauncherActivity launcher = home.get();
        PreferenceActivity screen = openSettings(launcher).get();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff00aa00);
        // Without a logo the row goes straight to the picker.
        tap(row(screen, "changeLogo"));
        pick(screen, picture, "logo.png");
        Bitmap stored = launcher.labelStore.getLogo();
        assertEquals(84, stored.getWidth());
        assertEquals(42, stored.getHeight());

        // With a logo the row offers a choice; a file that is no image changes nothing.
        tap(row(screen, "changeLogo"));
        tap(button(ShadowDialog.getLatestDialog(), R.string.change_logo));
        pick(screen, null, "notes.txt");
        assertEquals(launcher.getString(R.string.message_wrong_file), ShadowToast.getTextOfLatestToast());
        assertEquals(84, launcher.labelStore.getLogo().getWidth());

        home.pause().stop().destroy();
        launcher = Robolectric.buildActivity(LauncherActivity.class).create().get();
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) launcher.logoPanel).getDrawable()).getBitmap();
        assertEquals(84, shown.getWidth());
        assertColor(0xff00aa00, shown.getPixel(42, 21));

        tap(row(screen, "changeLogo"));
        tap(button(ShadowDialog.getLatestDialog(), R.string.remove_logo));
        assertFalse(launcher.labelStore.hasLogo());
    }

    /** The gallery's answer to GET_CONTENT: its content URI, whose DATA column names the file. */
    public static class Gallery extends android.content.ContentProvider {
        static String path;

        public boolean onCreate() {
            return true;
        }

        public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {android.provider.MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        public String getType(android.net.Uri uri) {
            return "image/png";
        }

        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Answers the image request the screen started with a file holding the picture (or text). */
    static void pick(PreferenceActivity screen, Bitmap picture, String name) throws java.io.IOException {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        java.io.File file = new java.io.File(screen.getExternalFilesDir(null), name);
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        if (picture != null) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } else {
            out.write("not a picture".getBytes());
        }
        out.close();
        Gallery.path = file.getPath();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://gallery/1")));
        ShadowLooper.idleMainLooper();
    }

    /** The button of a list dialog that shows this text. */
    static View button(android.app.Dialog dialog, int text) {
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(Id.content_container)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (dialog.getContext().getString(text).equals(((android.widget.Button) buttons.getChildAt(i)).getText().toString())) {
                return buttons.getChildAt(i);
            }
        }
        return null;
    }

    static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            int e = (expected >> shift) & 0xff;
            int a = (actual >> shift) & 0xff;
            assertTrue(Integer.toHexString(actual) + " for " + Integer.toHexString(expected), Math.abs(e - a) <= 12);
        }
    }

    @Test
    public void theResumeAnimationAndInstalledShortcutsFollowTheirSwitches() throws Exception {
        HomeScreen.installApps();
        ActivityController<LauncherActivity> home = HomeScreen.start();
        LauncherActivity launcher = home.get();
        ActivityController<PreferenceActivity> settings = openSettings(launcher);
        home.pause().stop();
        HomeScreen.frame(launcher);
        home.restart().start().resume();
        assertEquals(0, launcher.screenState);

        slide(switcher(settings.get(), "animationOnResume"));
        home.pause().stop();
        HomeScreen.frame(launcher);
        home.restart().start().resume();
        assertEquals(2, launcher.screenState);
        HomeScreen.frame(launcher);
        assertEquals(0, launcher.screenState);

        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Inbox");
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("mailto:me@example.org")));
        launcher.sendBroadcast(install);
        HomeScreen.frame(launcher);
        assertFalse(allLabels(launcher).contains("Inbox"));
        slide(switcher(settings.get(), "allowShortcut"));
        launcher.sendBroadcast(install);
        HomeScreen.frame(launcher);
        assertTrue(allLabels(launcher).contains("Inbox"));
    }

    @Test
    public void rearrangingSortsAllItemsByTitleOverThePagesAndSavesThem() throws Exception {
        HomeScreen.installApps();
        ActivityController<LauncherActivity> home = HomeScreen.start();
        LauncherActivity launcher = home.get();
        PreferenceActivity screen = openSettings(launcher).get();
        List<String> dock = HomeScreen.labels(launcher).get(0);
        tap(row(screen, "rearrangeIconsByName"));
        tap(ShadowDialog.getLatestDialog().findViewById(Id.button_ok));
        HomeScreen.frame(launcher);
        assertEquals(launcher.getString(R.string.message_icon_rearranged), ShadowToast.getTextOfLatestToast());
        List<String> sorted = new ArrayList<String>();
        for (String[] app : HomeScreen.APPS) {
            sorted.add(app[2]);
        }
        sorted.add(launcher.getString(R.string.launcher_settings));
        sorted.removeAll(dock);
        java.util.Collections.sort(sorted);
        List<List<String>> expected = Arrays.asList(dock, sorted);
        assertEquals(expected, HomeScreen.labels(launcher));
        home.pause().stop().destroy();
        assertEquals(expected, HomeScreen.labels(HomeScreen.start().get()));
    }

    @Test
    public void exitClearsTheHomeChoiceAndClosesSettingsAndLauncher() throws Exception {
        HomeScreen.installApps();
        LauncherActivity launcher = HomeScreen.start().get();
        PreferenceActivity screen = openSettings(launcher).get();
        android.content.IntentFilter home = new android.content.IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        android.content.ComponentName me = new android.content.ComponentName(launcher, LauncherActivity.class);
        launcher.getPackageManager().addPreferredActivity(home, android.content.IntentFilter.MATCH_CATEGORY_EMPTY,
                new android.content.ComponentName[] {me}, me);
        tap(row(screen, "exitLauncher"));
        assertEquals(0, launcher.getPackageManager().getPreferredActivities(new ArrayList<android.content.IntentFilter>(),
                new ArrayList<android.content.ComponentName>(), launcher.getPackageName()));
        assertTrue(screen.isFinishing());
        assertTrue(launcher.isFinishing());
    }

    /*---------------------------------------------------------------------------------------------
     * The user's hand
     *-------------------------------------------------------------------------------------------*/

    /** Taps the launcher's own settings item on the current page and opens the screen it starts. */
    static ActivityController<PreferenceActivity> openSettings(LauncherActivity launcher) {
        ItemPage page = launcher.getCurrentPage2();
        int index = -1;
        for (int i = 0; i < page.getMainIconList().size(); i++) {
            ItemInfo item = (ItemInfo) page.getMainIconList().get(i);
            if (item != null && item.kind == 6) {
                index = i;
            }
        }
        assertTrue(index >= 0);
        Point p = launcher.settings.getCellPosition(index);
        float x = p.x + launcher.settings.cellWidth / 2;
        float y = p.y + launcher.settings.cellHeight / 2;
        long t = SystemClock.uptimeMillis();
        launcher.scrollContainer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        launcher.scrollContainer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        HomeScreen.frame(launcher);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PreferenceActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PreferenceActivity.class, started).setup();
    }

    static List<String> allLabels(LauncherActivity launcher) {
        List<String> all = new ArrayList<String>();
        for (List<String> place : HomeScreen.labels(launcher)) {
            all.addAll(place);
        }
        return all;
    }

    /** The launcher that restartLauncher started in place of the old one, loaded. */
    static LauncherActivity restarted(LauncherActivity old) {
        assertTrue(old.isFinishing());
        Intent next = shadowOf(old).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, next).setup().get();
        HomeScreen.waitForLoad(launcher);
        return launcher;
    }

    /** The keys of the settings rows shown, top to bottom. */
    static List<String> shownKeys(Activity screen) {
        List<String> keys = new ArrayList<String>();
        for (AdapterListLayout list : lists(screen.getWindow().getDecorView(), new ArrayList<AdapterListLayout>())) {
            for (int j = 0; j < list.getAdapter().getCount(); j++) {
                keys.add(((Preference) list.getAdapter().getItem(j)).getKey());
            }
        }
        return keys;
    }

    private static List<AdapterListLayout> lists(View v, List<AdapterListLayout> found) {
        if (v instanceof AdapterListLayout) {
            found.add((AdapterListLayout) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                lists(((ViewGroup) v).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The row shown for the preference with this key. */
    static View row(Activity screen, String key) {
        for (AdapterListLayout list : lists(screen.getWindow().getDecorView(), new ArrayList<AdapterListLayout>())) {
            for (int j = 0; j < list.getAdapter().getCount(); j++) {
                if (key.equals(((Preference) list.getAdapter().getItem(j)).getKey())) {
                    return list.getChildAt(j);
                }
            }
        }
        return null;
    }

    static Switcher switcher(Activity screen, String key) {
        return (Switcher) row(screen, key).findViewById(Id.complex_list_item_switcher);
    }

    /** A tap in the middle of the view, scrolled into sight first, given to its window. */
    static void tap(View v) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Slides the switch's thumb to its other end and lets go. */
    static void slide(Switcher v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        float dx = v.isChecked() ? -v.getWidth() : v.getWidth();
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
