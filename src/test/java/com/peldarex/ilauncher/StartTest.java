/*
 * Robolectric tests of what the launcher shows right after it starts. Installed apps must appear
 * once each, together with the launcher's own settings item, and every item's stored location must
 * match the page and cell it is drawn in. A folder written to the database before start must come
 * back with its contents, and an app of a known category must get that category's art. The grid
 * tests call layoutGrid directly and read the static sizes it sets. Most tests install apps
 * through HomeScreen first, then start the activity and inspect it.
 */
package com.peldarex.ilauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void installedAppsEndUpOnThePagesOrInTheDockAndKeepTheirPlaces() throws Exception {
        HomeScreen.installApps();
        ActivityController<LauncherActivity> first = HomeScreen.start();
        LauncherActivity launcher = first.get();
        List<List<String>> places = HomeScreen.labels(launcher);
        List<String> all = HomeScreen.allLabels(launcher);
        for (String[] app : HomeScreen.APPS) {
            assertTrue(app[2] + " in " + places, all.contains(app[2]));
        }
        // The settings item is the only non-app entry, so the size check below allows exactly one
        // extra label.
        assertTrue(all.contains(launcher.getString(R.string.launcher_settings)));
        // Every app label and the settings label are present, so a total of APPS.length + 1 means
        // no item is shown twice, as long as the app labels differ.
        assertEquals(HomeScreen.APPS.length + 1, all.size());
        // Every item's stored place is the page and cell it is shown in.
        for (int page = 0; page < places.size(); page++) {
            List cells = (List) launcher.collectIconsByPage().get(page);
            for (int cell = 0; cell < cells.size(); cell++) {
                ItemLocation location = launcher.database.getLocationInfo((ItemInfo) cells.get(cell));
                // A location packs page and cell into one number. With 16 cells per page, cell 2
                // on page 1 is stored as 1 * 16 + 2 = 18.
                assertEquals(page * LayoutConstants.pageCellCount + cell, location.location);
            }
        }
        // The activity is destroyed before a new one starts, so the second launcher has to read
        // the places back from storage; equal labels show that they were persisted.
        first.pause().stop().destroy();

        LauncherActivity second = HomeScreen.start().get();
        assertEquals(places, HomeScreen.labels(second));
    }

    @Test
    public void aStoredFolderComesBackAtItsPlaceHoldingItsApps() throws Exception {
        HomeScreen.installApps();
        LauncherDatabase db = new LauncherDatabase(RuntimeEnvironment.getApplication());
        // With the default 16 cells per page, 16 + 2 is page 1, cell 2, which is where the test
        // reads the folder back.
        HomeScreen.storeToolsFolder(db, 16 + 2);
        FolderInfo empty = db.insertFolder("Empty");
        // The empty folder is stored next to it at 16 + 3, so it would be found if the launcher
        // kept it.
        db.updateLocation(empty, 16 + 3);
        db.close();

        LauncherActivity launcher = HomeScreen.start().get();
        ItemInfo item = launcher.getPage(1).getIconAt(2);
        assertTrue(item instanceof FolderInfo);
        FolderInfo folder = (FolderInfo) item;
        assertEquals("Tools", folder.getLabel());
        assertEquals(2, folder.getItemCount());
        // Items are compared by index, so the test relies on Notes being stored before Clock.
        assertEquals("Notes", folder.getItem(0).getLabel());
        assertEquals("Clock", folder.getItem(1).getLabel());
        // A folder that holds nothing is not kept.
        for (Object o : launcher.collectIcons(true, false)) {
            assertFalse("Empty".equals(((ItemInfo) o).getLabel()));
        }
    }

    @Test
    public void anAppOfAKnownCategoryGetsThatCategorysIcon() throws Exception {
        HomeScreen.installApps();
        LauncherActivity launcher = HomeScreen.start().get();
        // findItem takes an array of package name and activity class name.
        ItemInfo phone = launcher.findItem(new Object[] {"com.android.contacts", "com.android.contacts.DialtactsActivity"});
        assertEquals(AppCategoryMatcher.CATEGORY_DIALER, phone.kind);
        Bitmap art = BitmapFactory.decodeResource(launcher.getResources(), R.drawable.app__dialer);
        Bitmap icon = phone.getIconBitmap();
        // Only the centre pixels are compared, so the art and the icon may differ in size.
        assertEquals(art.getPixel(art.getWidth() / 2, art.getHeight() / 2), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        ItemInfo notes = launcher.findItem(new Object[] {"org.example.notes", "org.example.notes.Main"});
        // Kind 0 is the value an app with no matched category gets, and the icon factory returns
        // no fallback icon for it.
        assertEquals(0, notes.kind);
        assertNull(launcher.iconFactory.getFallbackIcon(notes.kind, "org.example.notes", "org.example.notes.Main"));
    }

    @Test
    public void theGridHasFourRowsOrFiveAndTheDockFourCells() {
        // Only create() runs here, with no installed apps; the test drives layoutGrid by hand on a
        // parent of a known size.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).create().get();
        FrameLayout parent = new FrameLayout(launcher);
        parent.layout(0, 0, 320, 470);
        // layoutGrid writes static fields in LayoutConstants and FolderInfo, so the values
        // asserted below are shared by the whole process and change with each call.
        launcher.settings.layoutGrid(parent, launcher.drawableCache, false);
        assertEquals(4, LayoutConstants.columnCount);
        assertEquals(4, LayoutConstants.rowCount);
        assertEquals(16, LayoutConstants.pageCellCount);
        assertEquals(12, FolderInfo.maxItems);
        assertEquals(4, LayoutConstants.hotseatCount);
        // The spare width is shared by five gaps around four cells.
        assertEquals((320 - 4 * launcher.settings.cellWidth) / 5, launcher.settings.cellGapX);
        // The same parent with the flag set gives five rows: 4 × 5 = 20 cells per page, and
        // folders then hold up to 16 items.
        launcher.settings.layoutGrid(parent, launcher.drawableCache, true);
        assertEquals(5, LayoutConstants.rowCount);
        assertEquals(20, LayoutConstants.pageCellCount);
        assertEquals(16, FolderInfo.maxItems);
    }
}
