/*
 * Robolectric tests of how the launcher reacts to the system: package added, removed and changed
 * broadcasts, external storage going away and back, the install-shortcut intent, screen-off and
 * user-present, wallpaper changes, call-log changes, a bound service's readiness query, rotation
 * and memory trims. Most tests install apps through HomeScreen and start the activity. They
 * deliver each event through send, which broadcasts to the application and then runs a frame, so
 * the launcher's reaction can be asserted at once. Several tests end by destroying the activity
 * and starting a new one, then compare the labels per page to show the changes were stored.
 * CallLogProvider supplies an in-memory call table whose inserts and updates notify observers.
 */
package com.peldarex.ilauncher;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.view.View;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The launcher reacting to the system: broadcasts, the call log, a bound service, rotation and memory. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
    @Test
    public void anInstalledAppGetsAnIconARemovedOneGoesAndAChangedOneIsRenamed() throws Exception {
        HomeScreen.installApps();
        // The phone in the dock, notes and clock in a folder on page 2.
        LauncherDatabase db = new LauncherDatabase(RuntimeEnvironment.getApplication());
        // Location 0 is the slot that labels(...).get(0) reports, checked right after start to
        // hold only Phone.
        db.updateApplicationLocation("com.android.contacts", "com.android.contacts.DialtactsActivity", 0);
        // 2 * 16 = 32 is page 2, cell 0; the folder is read back from there below.
        HomeScreen.storeToolsFolder(db, 2 * 16);
        // An app with two activities, the first the package manager lists on the later page.
        HomeScreen.install("org.example.office", "org.example.office.Writer", "Writer");
        addSheets();
        // The two activities of one package sit on different pages: Sheets at 2 * 16 + 1 = 33
        // (page 2, cell 1) and Writer at 16 + 5 = 21 (page 1, cell 5). One package event must
        // therefore update items in two places.
        db.updateApplicationLocation("org.example.office", "org.example.office.Sheets", 2 * 16 + 1);
        db.updateApplicationLocation("org.example.office", "org.example.office.Writer", 16 + 5);
        // The rows are written and the connection closed before the activity starts and loads
        // them.
        db.close();
        ActivityController<LauncherActivity> controller = HomeScreen.start();
        LauncherActivity launcher = controller.get();
        // The same folder object is kept across the events below, so the later checks show the
        // folder is changed in place.
        FolderInfo folder = (FolderInfo) launcher.getPage(2).getIconAt(0);
        assertEquals(asList("Phone"), HomeScreen.labels(launcher).get(0));

        // The app is registered with the package manager before the broadcast, so the launcher's
        // lookup on ACTION_PACKAGE_ADDED finds it.
        HomeScreen.install("org.example.maps", "org.example.maps.Main", "Atlas");
        send(launcher, packageEvent(Intent.ACTION_PACKAGE_ADDED, "org.example.maps"));
        assertTrue(HomeScreen.allLabels(launcher).contains("Atlas"));
        // Nothing is cached for a new app: its icon comes from the package manager.
        assertNotNull(launcher.findItem(new Object[] {"org.example.maps", "org.example.maps.Main"}).getIconBitmap());

        // From the dock, a page and a folder.
        for (String[] app : new String[][] {HomeScreen.APPS[0], HomeScreen.APPS[3], HomeScreen.APPS[5]}) {
            // The app leaves the package manager before the removal broadcast, so a lookup by the
            // launcher can no longer find it.
            uninstall(app[0], app[1]);
            send(launcher, packageEvent(Intent.ACTION_PACKAGE_REMOVED, app[0]));
            assertNull(app[2], launcher.findItem(new Object[] {app[0], app[1]}));
        }
        // The dock slot is left empty, and the folder keeps its one remaining item instead of
        // being dropped.
        assertEquals(asList(), HomeScreen.labels(launcher).get(0));
        assertEquals(1, folder.getItemCount());
        assertEquals("Clock", folder.getItem(0).getLabel());

        // An update that renames the app.
        HomeScreen.install("org.example.weather", "org.example.weather.Main", "Weather");
        // Installing the same component again with a new label, plus a higher version code, makes
        // this an update; the old label must be gone afterwards, so the item is renamed rather
        // than added twice.
        shadowOf(launcher.getPackageManager()).getInternalMutablePackageInfo("org.example.weather").versionCode = 2;
        send(launcher, packageEvent(Intent.ACTION_PACKAGE_CHANGED, "org.example.weather"));
        assertTrue(HomeScreen.allLabels(launcher).contains("Weather"));
        assertFalse(HomeScreen.allLabels(launcher).contains("Forecast"));
        // The same inside a folder.
        HomeScreen.install("com.android.deskclock", "com.android.deskclock.DeskClock", "Alarms");
        shadowOf(launcher.getPackageManager()).getInternalMutablePackageInfo("com.android.deskclock").versionCode = 2;
        send(launcher, packageEvent(Intent.ACTION_PACKAGE_CHANGED, "com.android.deskclock"));
        assertEquals("Alarms", folder.getItem(0).getLabel());
        // Both activities of the office package get new labels, so the single change event must
        // rename the item on page 1 and the one on page 2.
        for (String[] renamed : new String[][] {{"Writer", "Text"}, {"Sheets", "Tables"}}) {
            ComponentName component = new ComponentName("org.example.office", "org.example.office." + renamed[0]);
            shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = renamed[1];
        }
        shadowOf(launcher.getPackageManager()).getInternalMutablePackageInfo("org.example.office").versionCode = 2;
        send(launcher, packageEvent(Intent.ACTION_PACKAGE_CHANGED, "org.example.office"));
        assertTrue(HomeScreen.allLabels(launcher).containsAll(asList("Text", "Tables")));

        // Labels taken after all the changes must survive a restart, which shows that additions,
        // removals and renames were all stored.
        List<List<String>> places = HomeScreen.labels(launcher);
        controller.pause().stop().destroy();
        assertEquals(places, HomeScreen.labels(HomeScreen.start().get()));
    }

    @Test
    public void packageEventsThatComeWhileTheIconsLoadAreAppliedAfterwards() throws Exception {
        HomeScreen.installApps();
        HomeScreen.setWallpaper(0xff3366aa);
        // Routing AsyncTask work to a paused executor holds the icon load, so the broadcasts below
        // arrive while loading is still pending.
        PausedExecutorService loads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loads);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertNotNull(launcher.iconLoadTask);
        send(launcher, packageEvent(Intent.ACTION_PACKAGE_ADDED, "org.example.maps"));
        send(launcher, externalEvent(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE, "org.example.notes"));
        // No app page exists yet, so neither event could have been applied at this point.
        assertEquals(0, launcher.getAppPageCount());

        // The default executor is restored before the queued work runs, so any task started from
        // here on is not held back.
        ShadowPausedAsyncTask.overrideExecutor(null);
        loads.runAll();
        // The app was installed after the loader had read the package manager.
        HomeScreen.install("org.example.maps", "org.example.maps.Main", "Atlas");
        HomeScreen.waitForLoad(launcher);
        assertTrue(HomeScreen.allLabels(launcher).contains("Atlas"));
        // The unavailable event received during the load still marks Notes once the load is done.
        assertTrue(launcher.findItem(new Object[] {"org.example.notes", "org.example.notes.Main"}).unavailable);
    }

    @Test
    public void appsOnExternalStorageGreyOutComeBackOrAreDroppedLater() throws Exception {
        HomeScreen.installApps();
        ActivityController<LauncherActivity> controller = HomeScreen.start();
        LauncherActivity launcher = controller.get();
        Object[] notes = {"org.example.notes", "org.example.notes.Main"};
        Object[] weather = {"org.example.weather", "org.example.weather.Main"};
        send(launcher, externalEvent(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE, "org.example.notes", "org.example.weather"));
        assertTrue(launcher.findItem(notes).unavailable);
        assertTrue(launcher.findItem(weather).unavailable);
        // A reference to the grey bitmap is kept so the test can check that a new bitmap replaces
        // it.
        Bitmap grey = launcher.findItem(notes).getIconBitmap();

        // The card comes back without the weather app.
        uninstall("org.example.weather", "org.example.weather.Main");
        send(launcher, externalEvent(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE, "org.example.notes"));
        assertFalse(launcher.findItem(notes).unavailable);
        assertNotNull(launcher.findItem(notes).getIconBitmap());
        // The check is by identity: the item must hold a different bitmap object, not merely
        // different pixels.
        assertNotSame(grey, launcher.findItem(notes).getIconBitmap());
        // Weather was not in the available list, so it stays greyed out.
        assertTrue(launcher.findItem(weather).unavailable);
        // Advancing the main looper by 30 seconds lets delayed work run; afterwards the weather
        // app, which is still not installed, is gone while Notes remains.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        HomeScreen.frame(launcher);
        assertNull(launcher.findItem(weather));
        assertTrue(HomeScreen.allLabels(launcher).contains("Notes"));

        List<List<String>> places = HomeScreen.labels(launcher);
        controller.pause().stop().destroy();
        assertEquals(places, HomeScreen.labels(HomeScreen.start().get()));
    }

    @Test
    public void anInstalledShortcutIsAddedOnlyWhenShortcutsAreAllowed() throws Exception {
        HomeScreen.installApps();
        ActivityController<LauncherActivity> controller = HomeScreen.start();
        LauncherActivity launcher = controller.get();
        Bitmap icon = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        // The legacy install-shortcut action carries the name, the intent to launch and an icon
        // bitmap as extras.
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Inbox")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("content://mail/inbox")))
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        send(launcher, install);
        assertFalse(HomeScreen.allLabels(launcher).contains("Inbox"));
        // When shortcuts are not allowed, the request is dropped without any toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        // commit() writes the preference synchronously, so the next broadcast already sees the
        // "allowShortcut" flag.
        PreferenceManager.getDefaultSharedPreferences(launcher).edit().putBoolean("allowShortcut", true).commit();
        send(launcher, install);
        assertTrue(HomeScreen.allLabels(launcher).contains("Inbox"));
        assertEquals("Shortcut Inbox created.", ShadowToast.getTextOfLatestToast());

        List<List<String>> places = HomeScreen.labels(launcher);
        controller.pause().stop().destroy();
        LauncherActivity next = HomeScreen.start().get();
        assertEquals(places, HomeScreen.labels(next));
        ShortcutInfo shortcut = null;
        // The loop keeps the last ShortcutInfo found; if there is none, the data check below fails
        // on null.
        for (Object o : next.collectIcons(false, false)) {
            if (o instanceof ShortcutInfo) {
                shortcut = (ShortcutInfo) o;
            }
        }
        // The shortcut's launch intent, with its data URI, must come back from storage, not only
        // its label.
        assertEquals(Uri.parse("content://mail/inbox"), shortcut.intent.getData());
    }

    @Test
    public void theSpringboardHidesWhenTheScreenGoesOffAndZoomsBackWhenTheUserReturns() throws Exception {
        HomeScreen.installApps();
        ActivityController<LauncherActivity> controller = HomeScreen.start();
        LauncherActivity launcher = controller.get();
        ItemPage page = launcher.getCurrentItemPage();
        KeyguardManager keyguard = (KeyguardManager) launcher.getSystemService(Context.KEYGUARD_SERVICE);

        // A lock screen comes up over the launcher, which stays in front: the page zooms in and
        // the dock rises (on a device when the unlocked screen is first drawn).
        shadowOf(keyguard).setinRestrictedInputMode(true);
        send(launcher, new Intent(Intent.ACTION_SCREEN_OFF));
        // Screen-off starts exactly one animation on the current page and one on the dock bar.
        assertEquals(1, shadowOf(page).getAnimations().size());
        assertEquals(1, shadowOf(launcher.dockBar).getAnimations().size());
        shadowOf(keyguard).setinRestrictedInputMode(false);
        // The user-present event arrives under a custom action name.
        send(launcher, new Intent("net.norteza.ilocker.action.USER_PRESENT"));
        // Once the keyguard is cleared and user-present arrives, the launcher returns to state 0
        // with the springboard visible.
        assertEquals(0, launcher.screenState);
        assertEquals(View.VISIBLE, launcher.springboardContainer.getVisibility());

        // With the animation on resume, a launcher that goes out of sight hides its springboard.
        PreferenceManager.getDefaultSharedPreferences(launcher).edit().putBoolean("animationOnResume", true).commit();
        // With "animationOnResume" committed, stopping the activity moves it to state 5 and hides
        // the springboard.
        controller.pause().stop();
        HomeScreen.frame(launcher);
        assertEquals(5, launcher.screenState);
        assertEquals(View.GONE, launcher.springboardContainer.getVisibility());
        controller.restart().resume();
        HomeScreen.frame(launcher);
        // The page now has two animations: the one from screen-off and the one started on resume.
        assertEquals(2, shadowOf(page).getAnimations().size());
        assertEquals(0, launcher.screenState);
        assertEquals(View.VISIBLE, launcher.springboardContainer.getVisibility());
    }

    @Test
    public void onTheSearchPageTheScreenGoingOffLeavesTheLauncherIdle() throws Exception {
        HomeScreen.installApps();
        LauncherActivity launcher = HomeScreen.start().get();
        // Scroll offset 0 is the position this test treats as the search page; screen-off there
        // must leave screenState at 0.
        launcher.scrollContainer.scrollTo(0, 0);
        HomeScreen.frame(launcher);
        shadowOf((KeyguardManager) launcher.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        send(launcher, new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(0, launcher.screenState);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewWallpaperIsShownBehindThePages() throws Exception {
        HomeScreen.installApps();
        LauncherActivity launcher = HomeScreen.start().get();
        int blue = backgroundColor(launcher);
        // The starting wallpaper is blue-dominant, so a switch to green can be seen in the colour
        // balance.
        assertTrue(Color.blue(blue) > Color.green(blue));
        HomeScreen.setWallpaper(0xff228833);
        send(launcher, new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        int green = backgroundColor(launcher);
        assertTrue(Color.green(green) > Color.blue(green));

        // A large wallpaper is cropped about its centre: its middle stripe shows in the middle.
        Bitmap wide = Bitmap.createBitmap(960, 940, Bitmap.Config.ARGB_8888);
        wide.eraseColor(0xffcc0000);
        Canvas stripe = new Canvas(wide);
        stripe.clipRect(440, 0, 520, 940);
        stripe.drawColor(0xff228833);
        WallpaperManager.getInstance(launcher).setBitmap(wide);
        send(launcher, new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        int middle = backgroundColor(launcher);
        assertTrue(Color.green(middle) > Color.red(middle));
    }

    /**
     * Draws the root frame's background into a bitmap of the frame's size and samples it at the
     * horizontal centre, 10 pixels from the top.
     */
    private static int backgroundColor(LauncherActivity launcher) {
        Bitmap bitmap = Bitmap.createBitmap(launcher.rootFrame.getWidth(), launcher.rootFrame.getHeight(), Bitmap.Config.ARGB_8888);
        launcher.rootFrame.getBackground().draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, 10);
    }

    @Test
    public void theDialerShowsTheNewMissedCallsAsItsBadge() throws Exception {
        HomeScreen.installApps();
        // Registering the provider under CallLog.AUTHORITY makes resolver calls on
        // CallLog.Calls.CONTENT_URI reach this test table.
        CallLogProvider calls = Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        calls.add(CallLog.Calls.MISSED_TYPE, 1);
        calls.add(CallLog.Calls.MISSED_TYPE, 1);
        calls.add(CallLog.Calls.INCOMING_TYPE, 1);
        // Of these four rows, only the two missed rows with NEW = 1 count: the incoming call and
        // the missed call already seen are ignored, which gives 2.
        calls.add(CallLog.Calls.MISSED_TYPE, 0);
        LauncherActivity launcher = HomeScreen.start().get();
        ItemInfo phone = launcher.findItem(new Object[] {"com.android.contacts", "com.android.contacts.DialtactsActivity"});
        assertEquals(2, launcher.counters.missedCalls);
        assertNotNull(phone.badge);

        // This insert goes through the resolver, so the provider's notifyChange tells the launcher
        // to recount, giving 3.
        launcher.getContentResolver().insert(CallLog.Calls.CONTENT_URI, callRow(CallLog.Calls.MISSED_TYPE, 1));
        HomeScreen.frame(launcher);
        assertEquals(3, launcher.counters.missedCalls);
        assertNotNull(phone.badge);

        // The calls are seen in the dialer.
        ContentValues seen = new ContentValues();
        seen.put(CallLog.Calls.NEW, 0);
        // A null selection updates every row, so no call stays new; the count drops to 0 and the
        // badge is cleared.
        launcher.getContentResolver().update(CallLog.Calls.CONTENT_URI, seen, null, null);
        HomeScreen.frame(launcher);
        assertEquals(0, launcher.counters.missedCalls);
        assertNull(phone.badge);
    }

    private static ContentValues callRow(int type, int isNew) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.NEW, isNew);
        return values;
    }

    /** The phone's call log: rows made by the test, in a table the launcher's query runs on. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * Opened as an in-memory database in onCreate and kept only as long as the provider lives.
         */
        private SQLiteDatabase db;

        /**
         * Writes straight to the table without notifyChange, so rows added before the launcher
         * starts reach it only through its first query.
         */
        void add(int type, int isNew) {
            db.insert("calls", null, callRow(type, isNew));
        }

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table calls (_id integer primary key autoincrement, type int, new int)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The uri is ignored: every query runs on the single calls table.
            return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("calls", null, values);
            // The change notification is what makes content observers re-query after an insert.
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            int count = db.update("calls", values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Deletion does nothing and reports zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void aBoundClientIsToldWhetherTheLauncherIsReady() throws Exception {
        HomeScreen.installApps();
        Intent bind = new Intent("com.peldarex.ilauncher.ILauncherService");
        // Resolving the bind action through the package manager checks that the manifest declares
        // LauncherService for it.
        ResolveInfo declared = RuntimeEnvironment.getApplication().getPackageManager().resolveService(bind, 0);
        assertEquals(LauncherService.class.getName(), declared.serviceInfo.name);
        IBinder binder = Robolectric.setupService(LauncherService.class).onBind(bind);
        // With no launcher activity running, the service reports 0.
        assertEquals(0, isReady(binder));

        ActivityController<LauncherActivity> controller = HomeScreen.start();
        assertEquals(1, isReady(binder));
        controller.pause();
        // Pausing the activity is enough for the service to report 0 again.
        assertEquals(0, isReady(binder));
    }

    /**
     * Sends transaction code 1 with the service's interface token. readException rethrows any
     * exception the service wrote into the reply, and the int that follows is the answer. Both
     * parcels are recycled even when an assertion fails.
     */
    private static int isReady(IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.peldarex.ilauncher.ILauncherService");
            assertTrue(binder.transact(1, data, reply, 0));
            reply.readException();
            return reply.readInt();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Test
    public void turningTheDeviceLaysTheGridOutAgainOnTheSamePage() throws Exception {
        HomeScreen.installApps();
        ActivityController<LauncherActivity> controller = HomeScreen.start();
        LauncherActivity launcher = controller.get();
        // Scrolling to two page widths selects page 2, which must still be current after the
        // rotation.
        launcher.scrollContainer.scrollTo(2 * launcher.pageWidth, 0);
        HomeScreen.frame(launcher);
        List<List<String>> places = HomeScreen.labels(launcher);

        // The qualifier switches the resources to landscape, and configurationChange passes the
        // new configuration to the activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // Five rounds of 100 ms of looper time, each followed by a frame, give the relayout and
        // any posted work time to finish.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            HomeScreen.frame(launcher);
        }
        assertFalse(launcher.settings.isPortrait);
        // After relayout, the page width follows the new root width and each page takes that
        // width.
        assertEquals(launcher.rootFrame.getWidth(), launcher.pageWidth);
        assertEquals(launcher.pageWidth, launcher.getPage(1).getWidth());
        assertEquals(2, launcher.getCurrentPageIndex());
        assertEquals(places, HomeScreen.labels(launcher));
        // The wallpaper is made again for the new size, with the landscape shade.
        assertEquals(launcher.pageWidth, launcher.wallpaperController.getBitmap().getWidth());
        assertFalse(launcher.wallpaperController.getWallpaperConfig().isPortrait);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cachesAreReleasedUnderMemoryPressureAndThePagesDrawAgainAfterwards() throws Exception {
        HomeScreen.installApps();
        ActivityController<LauncherActivity> controller = HomeScreen.start();
        LauncherActivity launcher = controller.get();
        // The activity's memory manager is also the static trimmer that IconUtils uses.
        assertSame(launcher.memoryManager, IconUtils.memoryTrimmer);
        Bitmap shown = screenshot(launcher);

        controller.pause().stop();
        HomeScreen.frame(launcher);
        // These are the standard trim levels for UI hidden (20), moderate (60) and complete (80),
        // sent in rising order and followed by onLowMemory.
        for (int level : new int[] {20, 60, 80}) {
            launcher.onTrimMemory(level);
        }
        launcher.onLowMemory();
        // Under this pressure the wallpaper bitmap is released.
        assertNull(launcher.wallpaperController.getBitmap());

        controller.restart().resume();
        HomeScreen.frame(launcher);
        assertNotNull(launcher.wallpaperController.getBitmap());
        // sameAs compares pixels, so the pages and dock rebuilt after the trim must look exactly
        // as they did before.
        assertTrue(shown.sameAs(screenshot(launcher)));
    }

    /** The pages and the dock as drawn, without the wallpaper behind them. */
    private static Bitmap screenshot(LauncherActivity launcher) {
        // The springboard container is drawn on its own, so the wallpaper on the root frame is
        // left out.
        View root = launcher.springboardContainer;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void uninstall(String packageName, String className) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity is removed before its package, so it no longer turns up in the launcher
        // activity lookup.
        pm.removeActivity(new ComponentName(packageName, className));
        pm.removePackage(packageName);
    }

    /** A second launcher activity of org.example.office. */
    private static void addSheets() {
        ComponentName component = new ComponentName("org.example.office", "org.example.office.Sheets");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(component).nonLocalizedLabel = "Sheets";
        // A MAIN action with the LAUNCHER category is what puts the activity in the launcher's app
        // query.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
    }

    private static Intent packageEvent(String action, String packageName) {
        // Package broadcasts carry the package name as a "package:" URI in the intent's data.
        return new Intent(action, Uri.parse("package:" + packageName));
    }

    private static Intent externalEvent(String action, String... packageNames) {
        // External-storage broadcasts carry their packages as a string array in
        // EXTRA_CHANGED_PACKAGE_LIST rather than in the data.
        return new Intent(action).putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, packageNames);
    }

    private static void send(LauncherActivity launcher, Intent intent) {
        // The broadcast goes to the application's registered receivers; HomeScreen.frame then runs
        // before the caller asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        HomeScreen.frame(launcher);
    }
}
