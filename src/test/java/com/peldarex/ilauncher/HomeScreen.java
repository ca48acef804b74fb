package com.peldarex.ilauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** The host's part in tests and in the start command: installed apps, a started launcher. */
final class HomeScreen {
    /** A handful of apps, each with one MAIN/LAUNCHER activity: {package, class, label}. */
    static final String[][] APPS = {
        {"com.android.contacts", "com.android.contacts.DialtactsActivity", "Phone"},
        {"com.android.mms", "com.android.mms.ui.ConversationList", "Messages"},
        {"com.android.deskclock", "com.android.deskclock.DeskClock", "Clock"},
        {"com.android.camera", "com.android.camera.Camera", "Camera"},
        {"com.android.settings", "com.android.settings.Settings", "Settings"},
        {"org.example.notes", "org.example.notes.Main", "Notes"},
        {"org.example.weather", "org.example.weather.Main", "Forecast"},
    };

    static void installApps() {
        for (String[] app : APPS) {
            install(app[0], app[1], app[2]);
        }
    }

    static void install(String packageName, String className, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName component = new ComponentName(packageName, className);
        ActivityInfo activity = pm.addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter is what makes the activity appear in launcher queries.
        pm.addIntentFilterForActivity(component, filter);
    }

    /** A device has a wallpaper: a plain blue one here. */
    static void setWallpaper(int color) throws java.io.IOException {
        Bitmap bitmap = Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).setBitmap(bitmap);
    }

    /** Starts the launcher and runs its main looper until the pages are loaded and shown. */
    static ActivityController<LauncherActivity> start() throws java.io.IOException {
        setWallpaper(0xff3366aa);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        waitForLoad(controller.get());
        return controller;
    }

    static void waitForLoad(LauncherActivity launcher) {
        // The bound is wall-clock time, since loading also runs on background threads.
        long end = System.currentTimeMillis() + 20000;
        do {
            frame(launcher);
            Thread.yield();
        } while ((launcher.iconLoadTask != null || launcher.screenState != 0) && System.currentTimeMillis() < end);
        // One more second of looper time runs tasks that were posted with short delays after
        // loading.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        frame(launcher);
    }

    /**
     * Runs what is due on the main looper, then what a device's draw pass does and Robolectric's
     * doesn't: when the pages have moved, it tells the window's scroll observers.
     */
    static void frame(LauncherActivity launcher) {
        ShadowLooper.idleMainLooper();
        int scrollX = launcher.scrollContainer.getScrollX();
        // Remembers the scroll last dispatched for each launcher. An unseen launcher counts as 0,
        // so a start with no scroll dispatches nothing.
        Integer last = dispatchedScroll.put(launcher, scrollX);
        if (scrollX != (last == null ? 0 : last)) {
            // dispatchOnScrollChanged is hidden from the SDK, so it is called through reflection.
            ReflectionHelpers.callInstanceMethod(launcher.getWindow().getDecorView().getViewTreeObserver(), "dispatchOnScrollChanged");
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Runs the main looper for ms in 16 ms frames as a device's display does: each frame runs the
     * tasks due by then (one that posts itself again runs again in the next frame), tells the
     * scroll observers and draws the window.
     */
    static void run(LauncherActivity launcher, int ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        View window = launcher.getWindow().getDecorView();
        // The window must already be laid out: createBitmap throws for a width or height of 0.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // ms under 16 still runs one frame; 40 ms runs three, at t = 0, 16 and 32.
        for (int t = 0; t < ms; t += 16) {
            ShadowSystemClock.advanceBy(16, TimeUnit.MILLISECONDS);
            long now = SystemClock.uptimeMillis();
            // At most 100 tasks run per frame. A zero next-task time means the queue is empty.
            for (int n = 0; n < 100 && !looper.getNextScheduledTaskTime().isZero()
                    && looper.getNextScheduledTaskTime().toMillis() <= now; n++) {
                looper.runOneTask();
            }
            ReflectionHelpers.callInstanceMethod(window.getViewTreeObserver(), "dispatchOnScrollChanged");
            window.draw(new Canvas(screen));
        }
    }

    /** Runs frames until PositionSaver's worker has written the places it was given. */
    static void waitForSaves(LauncherActivity launcher) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Stops once the worker is cleared or 10 s of wall-clock time have passed.
        while (launcher.positionSaver.worker != null && System.currentTimeMillis() < end) {
            run(launcher, 16);
            Thread.sleep(5);
        }
    }

    /**
     * Weak keys, so finished launchers are not kept alive by this map.
     */
    private static final java.util.Map<LauncherActivity, Integer> dispatchedScroll = new java.util.WeakHashMap<LauncherActivity, Integer>();

    /** Every label of the dock and the pages. */
    static List<String> allLabels(LauncherActivity launcher) {
        List<String> all = new ArrayList<String>();
        for (List<String> place : labels(launcher)) {
            all.addAll(place);
        }
        return all;
    }

    /** The labels of the dock (index 0) and of each page, empty cells left out. */
    static List<List<String>> labels(LauncherActivity launcher) {
        List<List<String>> places = new ArrayList<List<String>>();
        for (Object place : launcher.collectIconsByPage()) {
            List<String> names = new ArrayList<String>();
            for (Object item : (List) place) {
                if (item != null) {
                    names.add(((ItemInfo) item).getLabel());
                }
            }
            places.add(names);
        }
        return places;
    }

    /** Stores the folder "Tools" at a place (page * 16 + cell), holding Notes, then Clock. */
    static void storeToolsFolder(LauncherDatabase db, int location) {
        FolderInfo stored = db.insertFolder("Tools");
        // For example, page 1, cell 3 is location 19.
        db.updateLocation(stored, location);
        db.updateApplicationFolder("org.example.notes", "org.example.notes.Main", stored.folderId, 0);
        db.updateApplicationFolder("com.android.deskclock", "com.android.deskclock.DeskClock", stored.folderId, 1);
    }
}
