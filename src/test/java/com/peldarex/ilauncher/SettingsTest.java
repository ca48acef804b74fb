/*
 * Drives the launcher's settings screen under Robolectric as a user would, by tapping rows,
 * sliding switches and answering the activities and dialogs the screen starts, and then checks the
 * launcher, its database and files on external storage. Each test installs the sample apps through
 * HomeScreen, starts a launcher, opens the settings screen by tapping the launcher's own settings
 * icon, and acts on rows found by preference key. The helpers under "The user's hand" turn a key
 * into a row view and a view into touch events sent to its root, and after each gesture they run
 * the main looper so that clicks and results take effect. Background work such as export, import
 * and restart is awaited by polling frames until a toast or a started activity appears, with a 20
 * second limit. Gallery and its static path must be set by pick before the screen queries the
 * returned content URI.
 */
package com.peldarex.ilauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import iOS.preference.Preference;
import iOS.widget.AdapterListLayout;
import iOS.widget.Switcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.norteza.res.Id;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, opened from its item on the home screen, and what each row does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void theSettingsItemOpensTheScreenWithItsRowsAndItClosesWithoutALauncher() throws Exception {
        HomeScreen.installApps();
        ActivityController<LauncherActivity> home = HomeScreen.start();
        // The launcher must still be running, because a settings screen built without one finishes
        // at once, as the end of this test shows.
        PreferenceActivity screen = openSettings(home.get()).get();
        assertFalse(screen.isFinishing());
        // All thirteen keys in this order, and none of the layout keys, because the default screen
        // offers none of them.
        assertEquals(Arrays.asList("useSpotlightSearch", "hideShadow", "wallpaperShade", "allowShortcut",
                "animationOnResume", "restoreHiddenApps", "addShortcut", "rearrangeIconsByName", "changeLogo",
                "changeWallpaper", "exportIcons", "importIcons", "exitLauncher"), shownKeys(screen));
        // The row is looked up through the adapter position, so a row near the bottom must still
        // have been laid out as a child.
        assertTrue(row(screen, "changeLogo").isShown());

        // The launcher is destroyed first, so the settings screen started on its own finds none
        // and finishes during setup.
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
        // Search is switched off first and five rows second, but neither change restarts anything
        // while the screen stays in front.
        slide(switcher(settings.get(), "useSpotlightSearch"));
        slide(switcher(settings.get(), "5rows"));
        // The launcher keeps running until the settings screen resumes and finds the changed
        // layout.
        assertFalse(launcher.isFinishing());
        // Back from elsewhere, the screen finds the changed layout and restarts the launcher.
        settings.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.get().isFinishing());
        LauncherActivity second = restarted(launcher);
        // Five rows give twenty cells on a page, which at five rows is four cells across.
        assertEquals(5, LayoutConstants.rowCount);
        assertEquals(20, LayoutConstants.pageCellCount);
        assertFalse(second.controller.searchPageEnabled);
        // With search off, the first slot of the pages layout no longer holds a view group.
        assertFalse(second.pagesLayout.getChildAt(0) instanceof ViewGroup);
    }

    @Test
    public void theLayoutRowsShowOnlyOnScreensThatOfferThem() throws Exception {
        HomeScreen.installApps();
        // 3.5 inches with no room for a fifth row, 3.9 inches with room, 5.8 inches.
        String[] screens = {"w320dp-h470dp", "w320dp-h540dp", "w480dp-h800dp"};
        // Each entry lists, in display order, the layout keys the screen at the same index must
        // show: none, two and three.
        String[][] offered = {{}, {"enableStretch", "5rows"}, {"enableStretch", "tabletLayout", "5rows"}};
        for (int i = 0; i < screens.length; i++) {
            RuntimeEnvironment.setQualifiers(screens[i]);
            ActivityController<LauncherActivity> home = HomeScreen.start();
            ActivityController<PreferenceActivity> settings = openSettings(home.get());
            List<String> shown = new ArrayList<String>(shownKeys(settings.get()));
            // retainAll keeps the order in which the rows were shown, so the comparison also
            // checks their order.
            shown.retainAll(Arrays.asList("enableStretch", "tabletLayout", "5rows"));
            // The qualifier string is the failure message, so a failing screen size is named.
            assertEquals(screens[i], Arrays.asList(offered[i]), shown);
            // Both activities are torn down before the next size, so each pass starts a new
            // launcher under the new qualifiers.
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
        // Pages are counted from 1 to getAppPageCount inclusive, so page 0 is not checked.
        for (int i = 1; i <= launcher.getAppPageCount(); i++) {
            // Shadow type 0 means hidden here, and the loop checks every app page right after the
            // slide, with no restart.
            assertEquals(0, launcher.getPage(i).shadowType);
        }
        // A second slide turns the switch back, and every page returns to type 1.
        slide(switcher(settings.get(), "hideShadow"));
        for (int i = 1; i <= launcher.getAppPageCount(); i++) {
            assertEquals(1, launcher.getPage(i).shadowType);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWallpaperShadeComesAndGoesAtOnce() throws Exception {
        HomeScreen.installApps();
        LauncherActivity launcher = HomeScreen.start().get();
        ActivityController<PreferenceActivity> settings = openSettings(launcher);
        // The bottom row of the wallpaper bitmap is sampled, at x 10.
        int bottom = launcher.wallpaperController.getBitmap().getHeight() - 1;
        // Each channel of the shaded colour is about half of the plain one: 0x33 over 2 is about
        // 0x1a, 0x66 over 2 is 0x33 and 0xaa over 2 is 0x55.
        assertColor(0xff1a3355, launcher.wallpaperController.getBitmap().getPixel(10, bottom));
        slide(switcher(settings.get(), "wallpaperShade"));
        // After one slide the same pixel shows the unshaded colour, with no frame or restart in
        // between.
        assertColor(0xff3366aa, launcher.wallpaperController.getBitmap().getPixel(10, bottom));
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
        // The chooser wraps the real request, which is found in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The picker sets a red wallpaper and the system tells of the change.
        HomeScreen.setWallpaper(0xffcc0000);
        launcher.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        HomeScreen.frame(launcher);
        // The launcher reloads only on the broadcast plus a frame, so the top-left pixel then
        // shows the red wallpaper.
        assertColor(0xffcc0000, launcher.wallpaperController.getBitmap().getPixel(10, 0));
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
        // With no logo stored, the first tap starts the image request directly and pick answers
        // it.
        pick(screen, picture, "logo.png");
        Bitmap stored = launcher.database.getLogo();
        // The 200 by 100 picture is stored at 84 by 42, so the 2 to 1 ratio is kept (200 times
        // 0.42 is 84, 100 times 0.42 is 42).
        assertEquals(84, stored.getWidth());
        assertEquals(42, stored.getHeight());

        // With a logo the row offers a choice; a file that is no image changes nothing.
        tap(row(screen, "changeLogo"));
        // With a logo stored, the tap opens a dialog, and its change button starts the same image
        // request.
        tap(button(ShadowDialog.getLatestDialog(), R.string.change_logo));
        // A null picture makes pick write plain text, so decoding fails and the wrong-file toast
        // shows.
        pick(screen, null, "notes.txt");
        assertEquals(launcher.getString(R.string.message_wrong_file), ShadowToast.getTextOfLatestToast());
        // The failed pick leaves the stored logo as it was, still 84 wide.
        assertEquals(84, launcher.database.getLogo().getWidth());

        home.pause().stop().destroy();
        // Only create is run on the new launcher, which is enough for it to read the logo from the
        // database into logoPanel.
        launcher = Robolectric.buildActivity(LauncherActivity.class).create().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) launcher.logoPanel).getDrawable()).getBitmap();
        assertEquals(84, shown.getWidth());
        // The centre pixel at 42, 21 of the 84 by 42 logo keeps the picked green within
        // assertColor's tolerance.
        assertColor(0xff00aa00, shown.getPixel(42, 21));

        // The old settings screen is still usable, and the removal is checked through the new
        // launcher's database.
        tap(row(screen, "changeLogo"));
        tap(button(ShadowDialog.getLatestDialog(), R.string.remove_logo));
        assertFalse(launcher.database.hasLogo());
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
        // A plain stop and resume leave screenState at 0.
        assertEquals(0, launcher.screenState);

        slide(switcher(settings.get(), "animationOnResume"));
        home.pause().stop();
        HomeScreen.frame(launcher);
        // With the switch slid, stopping the launcher hides springboardContainer once a frame has
        // run.
        assertEquals(android.view.View.GONE, launcher.springboardContainer.getVisibility());
        home.restart().start().resume();
        HomeScreen.frame(launcher);
        // After resume and a frame, the container is visible again and the state is back at 0.
        assertEquals(0, launcher.screenState);
        assertEquals(android.view.View.VISIBLE, launcher.springboardContainer.getVisibility());

        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Inbox");
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:me@example.org")));
        launcher.sendBroadcast(install);
        HomeScreen.frame(launcher);
        // While allowShortcut is off, the install broadcast adds nothing.
        assertFalse(HomeScreen.allLabels(launcher).contains("Inbox"));
        slide(switcher(settings.get(), "allowShortcut"));
        launcher.sendBroadcast(install);
        HomeScreen.frame(launcher);
        // The same intent, sent again after the switch is slid, adds an item labelled Inbox.
        assertTrue(HomeScreen.allLabels(launcher).contains("Inbox"));
    }

    @Test
    public void rearrangingSortsAllItemsByTitleOverThePagesAndSavesThem() throws Exception {
        HomeScreen.installApps();
        ActivityController<LauncherActivity> home = HomeScreen.start();
        LauncherActivity launcher = home.get();
        PreferenceActivity screen = openSettings(launcher).get();
        // Page 0 keeps its labels, and the rearranged icons are expected on the pages after it.
        List<String> dock = HomeScreen.labels(launcher).get(0);
        tap(row(screen, "rearrangeIconsByName"));
        // The confirm dialog's OK button must be tapped before anything is rearranged.
        tap(ShadowDialog.getLatestDialog().findViewById(Id.button_ok));
        HomeScreen.frame(launcher);
        assertEquals(launcher.getString(R.string.message_icon_rearranged), ShadowToast.getTextOfLatestToast());
        List<String> sorted = new ArrayList<String>();
        for (String[] app : HomeScreen.APPS) {
            // Index 2 of each APPS entry is taken as the shown title.
            sorted.add(app[2]);
        }
        // The launcher's own settings item also takes part in the sort.
        sorted.add(launcher.getString(R.string.launcher_settings));
        sorted.removeAll(dock);
        Collections.sort(sorted);
        // Everything that is not in the dock is expected sorted on a single page after page 0.
        List<List<String>> expected = Arrays.asList(dock, sorted);
        assertEquals(expected, HomeScreen.labels(launcher));
        home.pause().stop().destroy();
        // A fresh launcher reads the same order back from the database, so the rearrangement was
        // saved.
        assertEquals(expected, HomeScreen.labels(HomeScreen.start().get()));
    }

    @Test
    public void hiddenAppsAreListedByTitleAndATappedOneGoesBackOnAPage() throws Exception {
        HomeScreen.installApps();
        LauncherDatabase db = new LauncherDatabase(RuntimeEnvironment.getApplication());
        // A location of -1 hides the app, and it is written before the launcher starts so the
        // launcher loads it hidden.
        db.updateApplicationLocation("org.example.weather", "org.example.weather.Main", -1);
        db.updateApplicationLocation("org.example.notes", "org.example.notes.Main", -1);
        db.close();
        LauncherActivity launcher = HomeScreen.start().get();
        PreferenceActivity screen = openSettings(launcher).get();
        tap(row(screen, "restoreHiddenApps"));
        ActivityAppManagement hidden = (ActivityAppManagement) next(screen, ActivityAppManagement.class);
        // The rows are sorted by title: the weather app shows as Forecast and sorts before Notes.
        assertEquals(Arrays.asList("Forecast", "Notes"), rowTitles(hidden));
        assertNotNull(((ImageView) hidden.listView.getChildAt(0).findViewById(R.id.imageAppIcon)).getDrawable());

        // Asked to pick one (mode 2), the screen hands the tapped app back.
        ActivityAppManagement picker = Robolectric.buildActivity(ActivityAppManagement.class,
                new Intent(launcher, ActivityAppManagement.class).putExtra("mode", 2)).setup().get();
        // Mode 2 makes the screen return the tapped app as its result instead of restoring it.
        tap(picker.listView.getChildAt(0));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("org.example.weather", shadowOf(picker).getResultIntent().getStringExtra("package"));

        tap(hidden.listView.getChildAt(0));
        // In the default mode, tapping restores the app and removes its row right away.
        assertEquals(Arrays.asList("Notes"), rowTitles(hidden));
        assertTrue(HomeScreen.allLabels(launcher).contains("Forecast"));
        assertFalse(HomeScreen.allLabels(launcher).contains("Notes"));
        ItemInfo forecast = launcher.findItem(new Object[] {"org.example.weather", "org.example.weather.Main"});
        // A restored app gets a cell index at or past pageCellCount, not one on page 0.
        assertTrue(launcher.database.getLocationInfo(forecast).location >= LayoutConstants.pageCellCount);

        tap(hidden.listView.getChildAt(0));
        // Restoring the last hidden app empties the list.
        assertTrue(rowTitles(hidden).isEmpty());
        hidden.finish();
        tap(row(screen, "restoreHiddenApps"));
        // A new list screen, opened from the same row, is also empty, so the restores were stored.
        assertTrue(rowTitles((ActivityAppManagement) next(screen, ActivityAppManagement.class)).isEmpty());
    }

    @Test
    public void aShortcutMadeByAnotherAppIsAddedToAPageAndStored() throws Exception {
        HomeScreen.installApps();
        ComponentName maker = new ComponentName("org.example.notes", "org.example.notes.NewNote");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The maker activity is registered with a label and a CREATE_SHORTCUT filter, so the
        // shortcut list offers it.
        pm.addActivityIfNotPresent(maker).nonLocalizedLabel = "Note";
        pm.addIntentFilterForActivity(maker, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        LauncherActivity launcher = HomeScreen.start().get();
        PreferenceActivity screen = openSettings(launcher).get();
        tap(row(screen, "addShortcut"));
        ActivityShortcutManagement makers = (ActivityShortcutManagement) next(screen, ActivityShortcutManagement.class);
        assertEquals(Arrays.asList("Note"), rowTitles(makers));

        tap(makers.listView.getChildAt(0));
        // Tapping a maker starts it for a result, and the request is addressed to that component.
        ShadowActivity.IntentForResult request = shadowOf(makers).getNextStartedActivityForResult();
        assertEquals(maker, request.intent.getComponent());
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, request.intent.getAction());
        // The maker answers with a name, the intent to launch and an icon.
        Intent made = new Intent(Intent.ACTION_VIEW, Uri.parse("content://notes/7"));
        Intent result = new Intent();
        result.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Shopping");
        result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, made);
        result.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        // The result is delivered to the list screen, which adds the shortcut to the launcher and
        // then finishes.
        shadowOf(makers).receiveResult(request.intent, Activity.RESULT_OK, result);
        HomeScreen.frame(launcher);

        assertTrue(makers.isFinishing());
        assertEquals(String.format(launcher.getString(R.string.message_shortcut_created), "Shopping"), ShadowToast.getTextOfLatestToast());
        ShortcutInfo shortcut = null;
        // The last ShortcutInfo found among the collected icons is kept, and the sample apps give
        // no other shortcut.
        for (Object o : launcher.collectIcons(true, true)) {
            if (o instanceof ShortcutInfo) {
                shortcut = (ShortcutInfo) o;
            }
        }
        assertEquals("Shopping", shortcut.getLabel());
        // Saving runs in the background, so the test waits before reading the title, icon and
        // location from the database.
        HomeScreen.waitForSaves(launcher);
        assertEquals("Shopping", launcher.database.getShortcutTitle(shortcut.id));
        assertNotNull(launcher.database.getShortcutIcon(shortcut.id));
        assertTrue(launcher.database.getLocationInfo(shortcut).location >= LayoutConstants.pageCellCount);
        launcher.controller.launchItem(shortcut);
        // Launching the stored shortcut starts an activity with the intent data the maker
        // returned.
        assertEquals(made.getData(), shadowOf(launcher).getNextStartedActivity().getData());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aShortcutIconComesFromTheBitmapOrTheMakersResourceAndANamelessShortcutIsRefused() throws Exception {
        // No apps are installed, because only the parser and the launcher's icon factory are used.
        LauncherActivity launcher = HomeScreen.start().get();
        Intent data = new Intent();
        data.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Pad");
        data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("content://notes/1")));
        data.putExtra(Intent.EXTRA_SHORTCUT_ICON, BitmapFactory.decodeResource(launcher.getResources(), R.drawable.icon2));
        // The icon taken from a bitmap extra is kept, to compare it with the one made from a
        // resource.
        Bitmap fromBitmap = ShortcutParser.parse(data, launcher.iconFactory).icon;
        data.removeExtra(Intent.EXTRA_SHORTCUT_ICON);
        data.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(launcher, R.drawable.icon2));
        ShortcutParser sc = ShortcutParser.parse(data, launcher.iconFactory);
        assertEquals("Pad", sc.name);
        // An icon made from a resource is scaled to the launcher's cell width, and it equals the
        // bitmap-made one pixel for pixel.
        assertEquals(launcher.settings.cellWidth, sc.icon.getWidth());
        assertTrue(fromBitmap.sameAs(sc.icon));
        data.removeExtra(Intent.EXTRA_SHORTCUT_NAME);
        // Without EXTRA_SHORTCUT_NAME, parse returns null even though the intent and the icon are
        // present.
        assertNull(ShortcutParser.parse(data, launcher.iconFactory));
    }

    @Test
    public void exportWritesTheLayoutIntoTheBackupFolderAndKeepsATakenName() throws Exception {
        HomeScreen.installApps();
        LauncherActivity launcher = HomeScreen.start().get();
        PreferenceActivity screen = openSettings(launcher).get();
        exportAs(screen, launcher, "mine");
        assertEquals(launcher.getString(R.string.message_icons_exported), ShadowToast.getTextOfLatestToast());
        // The backup folder holds a single file, and IconBackupFile turns its name back into the
        // typed name.
        File backup = backupFolder().listFiles()[0];
        assertEquals("mine", new IconBackupFile(backup).toString());
        ZipFile zip = new ZipFile(backup);
        for (String entry : new String[] {"ver.txt", "icons.json", "hidden.json", "appTypes.json"}) {
            assertNotNull(entry, zip.getEntry(entry));
        }
        // The "\\A" delimiter makes Scanner read the whole entry as one token.
        JSONArray pages = new JSONArray(new Scanner(zip.getInputStream(zip.getEntry("icons.json"))).useDelimiter("\\A").next());
        zip.close();
        List<List<String>> shown = HomeScreen.labels(launcher);
        // icons.json holds one array for each page, and each array has as many entries as that
        // page shows labels.
        assertEquals(shown.size(), pages.length());
        for (int i = 0; i < shown.size(); i++) {
            assertEquals(shown.get(i).size(), pages.getJSONArray(i).length());
        }

        exportAs(screen, launcher, "mine");
        // Exporting the same name again refuses with a toast naming the existing file and writes
        // no second one.
        assertEquals(String.format(launcher.getString(R.string.message_file_already_exists), backup.getName()), ShadowToast.getTextOfLatestToast());
        assertEquals(1, backupFolder().listFiles().length);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImportedBackupBringsBackTheExportedLayoutTitlesIconsAndShortcuts() throws Exception {
        HomeScreen.installApps();
        LauncherDatabase db = new LauncherDatabase(RuntimeEnvironment.getApplication());
        // The folder, the title, the icon and the shortcut are written before the launcher starts,
        // so they are part of the exported layout.
        FolderInfo folder = db.insertFolder("Tools");
        db.updateLocation(folder, 16 + 2);
        db.updateApplicationFolder("com.android.deskclock", "com.android.deskclock.DeskClock", folder.folderId, 0);
        db.updateApplicationFolder("org.example.notes", "org.example.notes.Main", folder.folderId, 1);
        db.updateTitle("org.example.notes", "org.example.notes.Main", "Jottings", -1);
        Bitmap red = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xffcc0000);
        db.updateApplicationLocation("com.android.camera", "com.android.camera.Camera", 16 + 3);
        db.updateIcon("com.android.camera", "com.android.camera.Camera", red);
        Intent made = new Intent(Intent.ACTION_VIEW, Uri.parse("content://notes/7"));
        db.updateLocation(db.insertShortcut("Shopping", red, made), 16 + 4);
        db.close();
        LauncherActivity launcher = HomeScreen.start().get();
        List<List<String>> exported = HomeScreen.labels(launcher);
        PreferenceActivity screen = openSettings(launcher).get();
        // The layout is exported before anything is changed, so the import must bring back exactly
        // this state.
        exportAs(screen, launcher, "before");

        // Afterwards the places, a title and the icon change.
        tap(row(screen, "rearrangeIconsByName"));
        tap(ShadowDialog.getLatestDialog().findViewById(Id.button_ok));
        launcher.database.updateTitle("org.example.notes", "org.example.notes.Main", "Other", -1);
        launcher.database.updateIcon("com.android.camera", "com.android.camera.Camera", null);
        // Rearranging, a new title and a cleared icon make the shown layout differ from the
        // export.
        assertFalse(exported.equals(HomeScreen.labels(launcher)));

        tap(row(screen, "importIcons"));
        ListView files = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The file list offers the backup by its typed name, without the extension.
        assertEquals("before", ((TextView) files.getChildAt(0)).getText().toString());
        tap(files.getChildAt(0));
        long end = System.currentTimeMillis() + 20000;
        // The import restarts the launcher from its worker: finish, then the new start.
        while (shadowOf(launcher).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            HomeScreen.frame(launcher);
            Thread.yield();
        }
        LauncherActivity second = restarted(launcher);
        assertEquals(exported, HomeScreen.labels(second));
        // The folder and the shortcut are found on page 1 at the index their labels had in the
        // export.
        FolderInfo tools = (FolderInfo) second.getPage(1).getIconAt(exported.get(1).indexOf("Tools"));
        // The second folder item keeps the exported title Jottings rather than Other.
        assertEquals("Jottings", tools.getItem(1).getLabel());
        // The camera's icon is red again, although its stored icon was cleared after the export.
        assertColor(0xffcc0000, second.findItem(new Object[] {"com.android.camera", "com.android.camera.Camera"}).getIconBitmap().getPixel(30, 30));
        ShortcutInfo shopping = (ShortcutInfo) second.getPage(1).getIconAt(exported.get(1).indexOf("Shopping"));
        assertEquals(made.getData(), shopping.intent.getData());
    }

    @Test
    public void importTellsOfAMissingFolderAndOfAFileItCannotRead() throws Exception {
        HomeScreen.installApps();
        LauncherActivity launcher = HomeScreen.start().get();
        List<List<String>> shown = HomeScreen.labels(launcher);
        PreferenceActivity screen = openSettings(launcher).get();
        tap(row(screen, "importIcons"));
        // Nothing has been exported yet, so the backup folder is missing and the toast names the
        // external storage directory.
        String noFolder = String.format(screen.getString(R.string.message_cannot_read_dir), Environment.getExternalStorageDirectory());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(noFolder));

        exportAs(screen, launcher, "good");
        File good = backupFolder().listFiles()[0];
        // The bad file takes good's extension from the first dot onward, so a good name "good.ext"
        // gives "bad.ext".
        File bad = new File(good.getParentFile(), "bad" + good.getName().substring(good.getName().indexOf('.')));
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bad));
        zip.putNextEntry(new ZipEntry("icons.json"));
        // The bad archive holds only an empty icons.json, with none of the other entries an export
        // writes.
        zip.write("[]".getBytes());
        zip.close();
        new FileOutputStream(new File(good.getParentFile(), "notes.txt")).close();
        tap(row(screen, "importIcons"));
        ListView files = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> listed = new ArrayList<String>();
        for (int i = 0; i < files.getChildCount(); i++) {
            listed.add(((TextView) files.getChildAt(i)).getText().toString());
        }
        // notes.txt has no backup extension, so only the two backups are listed, by their names
        // without the extension.
        assertEquals(2, listed.size());
        assertTrue(listed.containsAll(Arrays.asList("bad", "good")));
        // The toast count is taken before the tap, so waitForToast waits for the toast the import
        // shows.
        int toasts = ShadowToast.shownToastCount();
        tap(files.getChildAt(listed.indexOf("bad")));
        waitForToast(launcher, toasts);
        assertEquals(screen.getString(R.string.message_wrong_file), ShadowToast.getTextOfLatestToast());
        // The pages emptied for the import come back as they were.
        assertEquals(shown, HomeScreen.labels(restarted(launcher)));
    }

    @Test
    public void exitClearsTheHomeChoiceAndClosesSettingsAndLauncher() throws Exception {
        HomeScreen.installApps();
        LauncherActivity launcher = HomeScreen.start().get();
        PreferenceActivity screen = openSettings(launcher).get();
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        ComponentName me = new ComponentName(launcher, LauncherActivity.class);
        // The launcher is made the preferred home activity first, so the test can see the choice
        // being cleared.
        launcher.getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY,
                new ComponentName[] {me}, me);
        tap(row(screen, "exitLauncher"));
        // After exit, no preferred activity is left for this package, and both the screen and the
        // launcher finish.
        assertEquals(0, launcher.getPackageManager().getPreferredActivities(new ArrayList<IntentFilter>(),
                new ArrayList<ComponentName>(), launcher.getPackageName()));
        assertTrue(screen.isFinishing());
        assertTrue(launcher.isFinishing());
    }

    /*---------------------------------------------------------------------------------------------
     * The user's hand
     *-------------------------------------------------------------------------------------------*/

    /** Taps the launcher's own settings item on the current page and opens the screen it starts. */
    static ActivityController<PreferenceActivity> openSettings(LauncherActivity launcher) {
        // Only the current page is searched, so the settings icon must be on it.
        ItemPage page = launcher.getCurrentItemPage();
        int index = -1;
        // The loop runs without a break, so it keeps the last index whose kind is 6, and -1 if
        // there is none.
        for (int i = 0; i < page.getMainIconList().size(); i++) {
            ItemInfo item = (ItemInfo) page.getMainIconList().get(i);
            if (item != null && item.kind == 6) {
                index = i;
            }
        }
        assertTrue(index >= 0);
        Point p = launcher.settings.getCellPosition(index);
        // The tap goes to the middle of the icon's cell, measured from the cell position the
        // layout gives for that index.
        float x = p.x + launcher.settings.cellWidth / 2;
        float y = p.y + launcher.settings.cellHeight / 2;
        long t = SystemClock.uptimeMillis();
        // Down and up are 50 ms apart and at the same point, so the container takes them as a tap
        // and not as a scroll.
        launcher.scrollContainer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        launcher.scrollContainer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A frame lets the launcher act on the tap before the started intent is read.
        HomeScreen.frame(launcher);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PreferenceActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is given to the new activity, so it sees whatever extras the launcher
        // put in.
        return Robolectric.buildActivity(PreferenceActivity.class, started).setup();
    }

    /** The activity this one started, created and shown. */
    static Activity next(Activity from, Class<? extends Activity> type) {
        // Fails when the next started activity is of another class, or when nothing was started.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /**
     * Reads the title view of each laid-out row in child order, so rows that are not laid out are
     * not listed.
     */
    static List<String> rowTitles(LauncherListActivity list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.listView.getChildCount(); i++) {
            titles.add(((TextView) list.listView.getChildAt(i).findViewById(R.id.textAppTitle)).getText().toString());
        }
        return titles;
    }

    /** Export Icons, the name typed, OK; waits for the result. */
    static void exportAs(PreferenceActivity screen, LauncherActivity launcher, String name) {
        tap(row(screen, "exportIcons"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog title is checked, so a dialog of another kind fails here rather than later.
        assertEquals(screen.getString(R.string.message_input_filename), ((TextView) dialog.findViewById(Id.dialog_title)).getText().toString());
        // The name field is the first child of the dialog's content container.
        EditText field = (EditText) ((ViewGroup) dialog.findViewById(Id.content_container)).getChildAt(0);
        field.setText(name);
        // The toast count is taken before OK, so the wait ends on the export's own toast.
        int toasts = ShadowToast.shownToastCount();
        tap(dialog.findViewById(Id.button_ok));
        waitForToast(launcher, toasts);
    }

    /** Runs the looper until the task in the background has shown a toast after the ones counted. */
    static void waitForToast(LauncherActivity launcher, int toasts) {
        // On timeout this returns quietly and leaves the failure to the caller's toast assertion.
        long end = System.currentTimeMillis() + 20000;
        while (ShadowToast.shownToastCount() == toasts && System.currentTimeMillis() < end) {
            HomeScreen.frame(launcher);
            Thread.yield();
        }
    }

    /** The one folder the launcher keeps on external storage. */
    static File backupFolder() {
        // Exactly one entry is expected on external storage, and it is the folder returned.
        File[] folders = Environment.getExternalStorageDirectory().listFiles();
        assertEquals(1, folders.length);
        return folders[0];
    }

    /** The launcher that restartLauncher started in place of the old one, loaded. */
    static LauncherActivity restarted(LauncherActivity old) {
        // The old launcher must already be finishing, and its next started activity must be a
        // LauncherActivity.
        assertTrue(old.isFinishing());
        Intent next = shadowOf(old).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, next).setup().get();
        // The new launcher loads its items in the background, so this waits before the caller
        // reads labels.
        HomeScreen.waitForLoad(launcher);
        return launcher;
    }

    /** The keys of the settings rows shown, top to bottom. */
    static List<String> shownKeys(Activity screen) {
        List<String> keys = new ArrayList<String>();
        // Every adapter item is taken, laid out or not, in the depth-first order in which lists
        // appear in the view tree.
        for (AdapterListLayout list : lists(screen.getWindow().getDecorView(), new ArrayList<AdapterListLayout>())) {
            for (int j = 0; j < list.getAdapter().getCount(); j++) {
                keys.add(((Preference) list.getAdapter().getItem(j)).getKey());
            }
        }
        return keys;
    }

    private static List<AdapterListLayout> lists(View v, List<AdapterListLayout> found) {
        // Search stops at an AdapterListLayout, so lists nested inside one are not collected.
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
                    // Child index j is used as adapter position j, which holds when the list lays
                    // out its rows from the first one.
                    return list.getChildAt(j);
                }
            }
        }
        // Null when no list holds the key, for example a layout row this screen size does not
        // offer.
        return null;
    }

    static Switcher switcher(Activity screen, String key) {
        // The switch is looked up inside the row, so the key must name a row that has one.
        return (Switcher) row(screen, key).findViewById(Id.complex_list_item_switcher);
    }

    /** A tap in the middle of the view, scrolled into sight first, given to its window. */
    static void tap(View v) {
        // The immediate flag scrolls at once, so the location read next is already the scrolled
        // one.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Window coordinates are used because the events go to the root view, which takes window
        // coordinates.
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A list shows the press a moment before it acts on it.
        ShadowLooper.idleMainLooper(ViewConfiguration.getPressedStateDuration(), TimeUnit.MILLISECONDS);
    }

    /** Slides the switch's thumb to its other end and lets go. */
    static void slide(Switcher v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        // The thumb moves one full switch width toward the other end: left when checked, right
        // when not.
        float dx = v.isChecked() ? -v.getWidth() : v.getWidth();
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves of a quarter each, 20 ms apart; with a width of 40 and the switch off,
            // they go to x plus 10, 20, 30 and 40.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
        }
        // The finger lifts at the far end at 100 ms, and the looper is then run so the change
        // reaches the preference and the launcher.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The gallery's answer to GET_CONTENT: its content URI, whose DATA column names the file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so pick can set it before the screen queries the URI, and each later query
         * returns the last path set.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        /**
         * Every query returns one row whatever its URI or arguments, with the DATA column set to
         * the current path.
         */
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        public String getType(Uri uri) {
            // Every URI is reported as a PNG image, even when the file holds text.
            return "image/png";
        }

        /**
         * Nothing is written through this provider, and insert, delete and update change nothing.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Answers the image request the screen started with a file holding the picture (or text). */
    static void pick(PreferenceActivity screen, Bitmap picture, String name) throws IOException {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        // The file is written in the app's external files directory, and Gallery.path then names
        // it.
        File file = new File(screen.getExternalFilesDir(null), name);
        FileOutputStream out = new FileOutputStream(file);
        if (picture != null) {
            // PNG is lossless, so quality 100 keeps the picture as drawn.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } else {
            out.write("not a picture".getBytes());
        }
        out.close();
        // The path is set before the result is delivered, because handling the result reads it
        // back through Gallery.
        Gallery.path = file.getPath();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        // Idling the looper lets the screen finish handling the image, or report a wrong file,
        // before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    /** The button of a list dialog that shows this text. */
    static View button(Dialog dialog, int text) {
        // A list dialog keeps its buttons in the first child of its content container, and each is
        // read as a Button.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(Id.content_container)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Texts are compared by the resource's string, so the match follows the device
            // language.
            if (dialog.getContext().getString(text).equals(((Button) buttons.getChildAt(i)).getText().toString())) {
                return buttons.getChildAt(i);
            }
        }
        // Null when no button shows the text.
        return null;
    }

    static void assertColor(int expected, int actual) {
        // Each of the four 8-bit channels, alpha included, may differ by at most 12, so 0xff1a3355
        // passes against 0xff1a3360 (85 against 96 in blue).
        for (int shift = 0; shift < 32; shift += 8) {
            int e = (expected >> shift) & 0xff;
            int a = (actual >> shift) & 0xff;
            assertTrue(Integer.toHexString(actual) + " for " + Integer.toHexString(expected), Math.abs(e - a) <= 12);
        }
    }
}
