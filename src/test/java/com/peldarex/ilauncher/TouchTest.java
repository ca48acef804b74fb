package com.peldarex.ilauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import iOS.activity.ListDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** The home screen by touch: MotionEvents on the window's views, as a finger gives them. */
@RunWith(RobolectricTestRunner.class)
public class TouchTest {
    private ActivityController<LauncherActivity> controller;
    private LauncherActivity launcher;
    /**
     * Kept from the last ACTION_DOWN, so every later event of the same gesture carries the same
     * down time, as a real finger's do.
     */
    private long downTime;

    private void start() throws Exception {
        HomeScreen.installApps();
        restart();
    }

    /** Starts the launcher (again, after the last one is destroyed). */
    private void restart() throws Exception {
        controller = HomeScreen.start();
        launcher = controller.get();
    }

    /** Starts the launcher with the stored Tools folder in page 1's third cell, and returns it. */
    private FolderInfo startWithToolsFolder() throws Exception {
        HomeScreen.installApps();
        LauncherDatabase db = new LauncherDatabase(RuntimeEnvironment.getApplication());
        // Place 1 times 16 cells per page plus cell 2, so the folder is page 1's third cell.
        HomeScreen.storeToolsFolder(db, 16 + 2);
        db.close();
        restart();
        return (FolderInfo) launcher.getPage(1).getIconAt(2);
    }

    /** One touch event on the launcher's window content, in its coordinates. */
    private void touch(int action, float x, float y) {
        // Only a down starts a gesture; a move or up sent without a down before it reuses the
        // previous gesture's down time.
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        // Sent to the root of the window content, so parents see and may intercept the event as
        // they would a finger's.
        launcher.rootFrame.dispatchTouchEvent(event);
        // The event goes back to the pool and must not be used after this.
        event.recycle();
    }

    private void tap(Point p) {
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(MotionEvent.ACTION_UP, p.x, p.y);
        // Lets the work the tap posted run before the caller checks.
        run(100);
    }

    /** Moves the finger from a to b in small steps, one frame each. */
    private void move(Point a, Point b) {
        // About 10 px per step and at least one. For example, (80, 100) to (315, 250) gives
        // max(235, 150) / 10 = 23 steps.
        int steps = Math.max(1, Math.max(Math.abs(b.x - a.x), Math.abs(b.y - a.y)) / 10);
        for (int i = 1; i <= steps; i++) {
            // At i == steps the integer sums give exactly b, so the finger always ends on b.
            touch(MotionEvent.ACTION_MOVE, a.x + (b.x - a.x) * i / steps, a.y + (b.y - a.y) * i / steps);
            // 16 ms is about one frame at 60 per second.
            run(16);
        }
    }

    /** A finger across the pages at y 300, 20 px each stepMs, lifted at toX. */
    private void swipe(int fromX, int toX, int stepMs) {
        touch(MotionEvent.ACTION_DOWN, fromX, 300);
        // Each step is at most 20 px and the last one is shorter, so x lands exactly on toX and
        // the loop ends. For example, 250 to 100 is seven steps of 20 and one of 10.
        for (int x = fromX; x != toX; ) {
            x += toX > x ? Math.min(20, toX - x) : -Math.min(20, x - toX);
            // The clock moves by stepMs between moves, so the speed seen is 20 px per stepMs: 0.4
            // px/ms at 50, 2 px/ms at 10.
            ShadowSystemClock.advanceBy(stepMs, TimeUnit.MILLISECONDS);
            touch(MotionEvent.ACTION_MOVE, x, 300);
        }
        touch(MotionEvent.ACTION_UP, toX, 300);
    }

    /** Long-presses a and carries the lifted icon to b, still held. */
    private void carry(Point a, Point b) {
        touch(MotionEvent.ACTION_DOWN, a.x, a.y);
        // Past the long-press delay: the long-press test sees no edit mode at 500 ms and sees it
        // at 700 ms.
        run(700);
        move(a, b);
    }

    /** Presses a, moves to b and lifts there. */
    private void drag(Point a, Point b) {
        touch(MotionEvent.ACTION_DOWN, a.x, a.y);
        run(300);
        move(a, b);
        // Held over the target before lifting, so the gap can open there first. The fourth-cell
        // test checks it after the same 300 ms.
        run(300);
        touch(MotionEvent.ACTION_UP, b.x, b.y);
        // 600 ms is what these tests give every drop or animation to settle.
        run(600);
    }

    private void run(int ms) {
        HomeScreen.run(launcher, ms);
    }

    /** The centre of a page's cell on the screen (the page must be the one shown). */
    private Point cell(int page, int index) {
        Point p = launcher.getPage(page).indexToPoint(index);
        // indexToPoint gives the cell's top left inside the page. Half a cell more gives the
        // centre, and translateTop moves it into window coordinates. x needs no scroll offset only
        // because the shown page starts at the screen's left.
        return new Point(p.x + launcher.settings.cellWidth / 2, launcher.getPage(page).getTranslateTop() + p.y + launcher.settings.cellHeight / 2);
    }

    private Point dockCell(int index) {
        Point p = launcher.dockBar.positionAt(index);
        // The same centre for a dock cell, moved down by the dock's top.
        return new Point(p.x + launcher.settings.cellWidth / 2, launcher.dockBar.getTop() + p.y + launcher.settings.cellHeight / 2);
    }

    private int scrollX() {
        return launcher.scrollContainer.getScrollX();
    }

    private int currentDot() {
        // The field is read by name at run time, so renaming it fails here only when the test
        // runs.
        return (Integer) ReflectionHelpers.getField(launcher.dockBar, "currentPage");
    }

    /** Long-presses page 1's first icon and lets it go where it was: edit mode, nothing moved. */
    private void beginEditMode() {
        Point p = cell(1, 0);
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        run(700);
        touch(MotionEvent.ACTION_UP, p.x, p.y);
        // After the lift, the icon settles back into its own cell.
        run(600);
    }

    private void pressHome() {
        // A HOME intent to the running activity reaches it as onNewIntent, as pressing Home does.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        run(600);
    }

    /** Home pressed, then the places the edit changed are written (on PositionSaver's worker). */
    private void pressHomeAndSave() throws InterruptedException {
        pressHome();
        // Database checks are only valid after this, because the places are written off the main
        // thread.
        HomeScreen.waitForSaves(launcher);
    }

    private ItemInfo find(String label) {
        for (Object o : launcher.collectIcons(true, true)) {
            if (label.equals(((ItemInfo) o).getLabel())) {
                return (ItemInfo) o;
            }
        }
        // null when no icon has the label. Tests use it to check that an item is gone.
        return null;
    }

    @Test
    public void aSwipeOrAFlingTurnsThePageTheDotsFollowAndPastTheLastPageItSpringsBack() throws Exception {
        start();
        assertEquals(2, launcher.getAppPageCount());
        // Pages are 320 px wide. 320 is page 1, the first page of apps, and 640 is page 2. The dot
        // index is the page minus one.
        assertEquals(320, scrollX());
        // A slow drag to the left, lifted less than half a page on: the next page settles in.
        swipe(250, 100, 50);
        // The pages followed the finger, since 320 + 150 = 470 is below 480.
        assertTrue(scrollX() > 320 && scrollX() < 480);
        run(600);
        assertEquals(640, scrollX());
        assertEquals(1, currentDot());
        // A quick flick to the right goes back one page, though the pages stand between two.
        swipe(50, 170, 10);
        run(600);
        assertEquals(320, scrollX());
        assertEquals(0, currentDot());
        // Dragged on past the last page, the pages follow at half speed and spring back.
        swipe(250, 100, 50);
        run(600);
        // 200 px past the last page, seen at half speed, stays under 640 + 200.
        swipe(300, 100, 50);
        assertTrue(scrollX() > 640 && scrollX() < 640 + 200);
        run(600);
        assertEquals(640, scrollX());
        assertEquals(1, currentDot());
    }

    @Test
    public void tappingAnIconOnAPageOrInTheDockStartsItsApp() throws Exception {
        start();
        ItemInfo camera = launcher.getPage(1).getIconAt(1);
        assertEquals("Camera", camera.getLabel());
        tap(cell(1, 1));
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.android.camera.Camera", started.getComponent().getClassName());
        assertEquals("Phone", launcher.dockBar.getIcon(0).getLabel());
        tap(dockCell(0));
        started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.android.contacts.DialtactsActivity", started.getComponent().getClassName());
        // Each tap started one activity and nothing else.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void aLongPressBeginsEditModeAndHomeOrBackEndsItDroppingEmptyTrailingPages() throws Exception {
        start();
        Point camera = cell(1, 1);
        touch(MotionEvent.ACTION_DOWN, camera.x, camera.y);
        // 500 ms is still short of the long press; the next 200 ms passes it.
        run(500);
        assertFalse(launcher.editMode.isActive());
        run(200);
        // The icons shake (their ShakingIcons draw the badges), the pressed one is lifted, and an
        // empty page waits at the end.
        assertTrue(launcher.editMode.isActive());
        assertTrue(launcher.dragController.hasItem());
        assertTrue(launcher.dockBar.getIcon(0).extra instanceof ShakingIcon);
        for (int page = 1; page <= 2; page++) {
            for (Object item : launcher.getPage(page).getMainIconList()) {
                assertTrue(item == null || ((ItemInfo) item).extra instanceof ShakingIcon);
            }
        }
        // Edit mode appends an empty page 3. Ending edit mode drops it again.
        assertEquals(3, launcher.getAppPageCount());
        assertEquals(0, launcher.getPage(3).getCount());
        touch(MotionEvent.ACTION_UP, camera.x, camera.y);
        run(600);
        assertFalse(launcher.dragController.hasItem());
        assertEquals("Camera", launcher.getPage(1).getIconAt(1).getLabel());

        pressHome();
        assertFalse(launcher.editMode.isActive());
        assertEquals(2, launcher.getAppPageCount());
        // Out of edit mode, the icons no longer carry a ShakingIcon.
        assertNull(launcher.getPage(1).getIconAt(1).extra);

        beginEditMode();
        assertTrue(launcher.editMode.isActive());
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(600);
        assertFalse(launcher.editMode.isActive());
        assertEquals(2, launcher.getAppPageCount());
    }

    @Test
    public void draggedIconsTakeNewPlacesThatAreSavedAndComeBackOnTheNextStart() throws Exception {
        start();
        // To the left edge of the fourth cell: the icons between make room and the gap opens
        // left of it, where the icon lands.
        Point camera = cell(1, 1);
        // 4 px inside the fourth cell, which is its left-edge zone (drop part 0 in the last test).
        Point edge = new Point(launcher.getPage(1).indexToPoint(3).x + 4, camera.y);
        carry(camera, edge);
        run(300);
        // With Camera lifted from 1, Clock moves up to 1, so the gap left of Settings is cell 2.
        assertEquals(2, launcher.getPage(1).indexOfGap());
        touch(MotionEvent.ACTION_UP, edge.x, edge.y);
        run(600);
        assertEquals(Arrays.asList("Launcher Settings", "Clock", "Camera", "Settings"), HomeScreen.labels(launcher).get(1));
        // Held at the right edge, the next page turns in; the icon goes to its end.
        Point right = new Point(315, 250);
        touch(MotionEvent.ACTION_DOWN, cell(1, 2).x, cell(1, 2).y);
        run(300);
        move(cell(1, 2), right);
        // Waits up to 100 frames, about 1.6 s, for the turn to reach page 2, rather than a fixed
        // time.
        for (int i = 0; i < 100 && scrollX() != 640; i++) {
            run(16);
        }
        assertEquals(640, scrollX());
        move(right, new Point(150, 250));
        touch(MotionEvent.ACTION_UP, 150, 250);
        run(600);
        assertEquals(Arrays.asList("Messages", "Notes", "Forecast", "Camera"), HomeScreen.labels(launcher).get(2));
        // Into the dock, left of the phone, which makes room; then the phone out onto the page.
        Point dock = new Point(100, dockCell(0).y);
        touch(MotionEvent.ACTION_DOWN, cell(2, 3).x, cell(2, 3).y);
        run(300);
        move(cell(2, 3), dock);
        run(300);
        assertEquals(0, launcher.dockBar.indexOfGap());
        touch(MotionEvent.ACTION_UP, dock.x, dock.y);
        run(600);
        // Phone moved to dock cell 1 when Camera took cell 0.
        drag(dockCell(1), new Point(150, 250));
        pressHomeAndSave();
        List<List<String>> places = HomeScreen.labels(launcher);
        assertEquals(Arrays.asList("Camera"), places.get(0));
        assertEquals(Arrays.asList("Messages", "Notes", "Forecast", "Phone"), places.get(2));
        // The dock is place 0: each item is stored as place * cells per page + cell.
        assertEquals(0, launcher.database.getLocationInfo(find("Camera")).location);
        // Page 2, cell 3: 2 * 16 + 3 = 35.
        assertEquals(2 * 16 + 3, launcher.database.getLocationInfo(find("Phone")).location);
        // A full destroy, so the restart must read every place back from the database.
        controller.pause().stop().destroy();
        restart();
        assertEquals(places, HomeScreen.labels(launcher));
    }

    @Test
    public void theGapAnIconCarriedOverTheDockOpensOutlastsAnUninstallAndLowMemory() throws Exception {
        start();
        carry(cell(1, 1), new Point(100, dockCell(0).y));
        run(300);
        assertEquals(0, launcher.dockBar.indexOfGap());
        shadowOf(launcher.getPackageManager()).removePackage("com.android.settings");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.android.settings")));
        // One frame for the removal broadcast to be handled.
        run(16);
        assertNull(find("Settings"));
        assertEquals(0, launcher.dockBar.indexOfGap());
        // A call comes in; the memory runs low while the launcher is out of sight.
        controller.pause().stop();
        launcher.onLowMemory();
        assertEquals(0, launcher.dockBar.indexOfGap());
        assertEquals("Phone", launcher.dockBar.getIcon(1).getLabel());
    }

    @Test
    public void anIconLetGoAfterTheFolderAppearedUnderItGoesIntoThatFolder() throws Exception {
        start();
        Point camera = cell(1, 1);
        Point clock = cell(1, 2);
        carry(camera, clock);
        // Held long enough over Clock for the folder to form around it, with Camera not yet
        // inside.
        run(2000);
        assertEquals(Arrays.asList(find("Clock")), ((FolderInfo) launcher.getPage(1).getIconAt(2)).copyItems());
        touch(MotionEvent.ACTION_UP, clock.x, clock.y);
        run(600);
        // The folder is at 1 now, because Camera's old cell closed up.
        assertEquals(Arrays.asList(find("Clock"), find("Camera")), ((FolderInfo) launcher.getPage(1).getIconAt(1)).copyItems());
        pressHomeAndSave();
        controller.pause().stop().destroy();
        restart();
        assertEquals(Arrays.asList("Launcher Settings", launcher.getString(R.string.folder), "Settings"), HomeScreen.labels(launcher).get(1));
        assertEquals(2, ((FolderInfo) launcher.getPage(1).getIconAt(1)).getItemCount());
    }

    // Opening a folder draws the dock into a bitmap past its edge, which Robolectric's legacy
    // canvas fails on: these tests draw natively.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anIconDroppedOnAnotherMakesAFolderThatOpensByATapAndKeepsItsEditedTitle() throws Exception {
        start();
        Point camera = cell(1, 1);
        Point clock = cell(1, 2);
        carry(camera, clock);
        // Dropped well before the folder would form on its own. The drop itself makes the folder.
        run(500);
        touch(MotionEvent.ACTION_UP, clock.x, clock.y);
        run(600);
        FolderInfo folder = (FolderInfo) launcher.getPage(1).getIconAt(2);
        assertEquals(Arrays.asList(find("Clock"), find("Camera")), folder.copyItems());
        assertEquals(launcher.getString(R.string.folder), launcher.database.getFolderTitle(folder.folderId));
        // In edit mode a tap opens it with its title in the field; the title typed is kept.
        tap(clock);
        run(600);
        assertEquals(4, launcher.screenState);
        assertEquals(View.VISIBLE, launcher.folderTitle.getVisibility());
        assertEquals(launcher.getString(R.string.folder), launcher.folderTitle.getText().toString());
        launcher.folderTitle.setText("Tools");
        // A tap away from the open folder closes it and stores the typed title.
        tap(new Point(160, 400));
        run(600);
        assertEquals(0, launcher.screenState);
        assertEquals("Tools", launcher.database.getFolderTitle(folder.folderId));
        pressHomeAndSave();
        controller.pause().stop().destroy();

        // The gap the camera left is closed when the edit ends.
        restart();
        assertEquals(Arrays.asList("Launcher Settings", "Tools", "Settings"), HomeScreen.labels(launcher).get(1));
        folder = (FolderInfo) launcher.getPage(1).getIconAt(1);
        assertEquals(2, folder.getItemCount());
        // Out of edit mode a tap opens it too, showing its items, and a tap on one starts it.
        tap(cell(1, 1));
        run(600);
        assertEquals(4, launcher.screenState);
        assertTrue(launcher.getPage(1).isOpenedFolder(folder));
        assertEquals(Arrays.asList(find("Clock"), find("Camera")), launcher.getPage(1).getIconList());
        // With the folder open, cell 1 holds its second item, Camera.
        tap(cell(1, 1));
        assertEquals("com.android.camera.Camera", shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anItemDraggedOutLeavesItsFolderAndAFolderLeftEmptyIsRemoved() throws Exception {
        FolderInfo folder = startWithToolsFolder();
        beginEditMode();
        Point free = new Point(200, 360);
        // Notes leaves first, leaving Clock. Then Clock leaves, emptying the folder.
        for (String left : new String[] {"Clock", null}) {
            tap(cell(1, 2));
            run(600);
            assertTrue(launcher.getPage(1).isOpenedFolder(folder));
            drag(cell(1, 0), free);
            assertEquals(0, launcher.screenState);
            assertEquals(left == null ? 0 : 1, folder.getItemCount());
        }
        List<String> page = HomeScreen.labels(launcher).get(1);
        assertTrue(page.contains("Notes") && page.contains("Clock") && !page.contains("Tools"));
        // The stored folder is gone along with its title.
        assertNull(launcher.database.getFolderTitle(folder.folderId));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongPressInAnOpenFolderBeginsEditModeThoughThePageWasInvalidatedSinceItsLastDraw() throws Exception {
        FolderInfo folder = startWithToolsFolder();
        tap(cell(1, 2));
        run(600);
        assertTrue(launcher.getPage(1).isOpenedFolder(folder));
        // The card holding the camera goes away between the last frame and the one in which the
        // long press fires.
        touch(MotionEvent.ACTION_DOWN, cell(1, 0).x, cell(1, 0).y);
        // 592 ms, then the card goes away, then one more 16 ms frame in which the long press is
        // expected.
        run(592);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE)
                .putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, new String[] {"com.android.camera"}));
        // Delivers the broadcast before that frame is run.
        ShadowLooper.idleMainLooper();
        run(16);
        assertTrue(launcher.editMode.isActive());
        assertTrue(launcher.getPage(1).isOpenedFolder(folder));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFolderOpenedForACarriedIconGreysOutAnAppInItWhoseCardGoesAway() throws Exception {
        FolderInfo folder = startWithToolsFolder();
        carry(cell(1, 1), cell(1, 2));
        // Held over the folder long enough for it to open.
        run(3000);
        // Opened with a gap for the carried icon.
        assertTrue(launcher.getPage(1).isOpenedFolder(folder));
        assertNull(folder.getItem(2));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE)
                .putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, new String[] {"org.example.notes"}));
        run(16);
        assertEquals("Notes", folder.getItem(0).getLabel());
        assertTrue(folder.getItem(0).unavailable);
    }

    @Test
    public void badgesInEditModeRemoveAShortcutAndOfferAnAppsOptionsOrItsUninstall() throws Exception {
        HomeScreen.installApps();
        LauncherDatabase db = new LauncherDatabase(RuntimeEnvironment.getApplication());
        ShortcutInfo shortcut = db.insertShortcut("Site", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888),
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/")));
        // Page 1, cell 1. Below, Contacts goes to place 0, the dock's first cell.
        db.updateLocation(shortcut, 16 + 1);
        db.updateApplicationLocation("com.android.contacts", "com.android.contacts.DialtactsActivity", 0);
        db.close();
        restart();
        beginEditMode();
        ItemPage page = launcher.getPage(1);
        // The badge sits over the icon's top left corner.
        Point badge = page.indexToPoint(1);
        assertTrue(page.getIconAt(1) instanceof ShortcutInfo);
        tap(badge);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(net.norteza.res.Id.button_ok).performClick();
        assertNull(find("Site"));
        assertNull(launcher.database.getShortcutTitle(shortcut.id));

        assertFalse(page.getIconAt(1).systemApp);
        tap(page.indexToPoint(1));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ListDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        Point dock = launcher.dockBar.positionAt(0);
        // The dock cell's top-left point in window coordinates: its badge.
        tap(new Point(dock.x, launcher.dockBar.getTop() + dock.y));
        Intent uninstall = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.android.contacts", uninstall.getDataString());
    }

    @Test
    public void anIconLetGoWhileThePagesTurnStaysOnAPageOnceAndLeavesNoDragBehind() throws Exception {
        start();
        Point camera = cell(1, 1);
        Point right = new Point(315, 250);
        carry(camera, right);
        // Waits up to 100 frames for the pages to start turning under the held icon.
        for (int i = 0; i < 100 && !launcher.isScrolling(); i++) {
            run(16);
        }
        assertTrue(launcher.isScrolling());
        touch(MotionEvent.ACTION_UP, right.x, right.y);
        run(600);
        assertFalse(launcher.dragController.hasItem());
        assertNull(((android.widget.ImageView) launcher.findViewById(R.id.panelMoving)).getDrawable());
        // The next touch is a touch again, not a second drop of the same icon.
        tap(new Point(200, 300));
        int cameras = 0;
        for (Object item : launcher.collectIcons(true, true)) {
            cameras += "Camera".equals(((ItemInfo) item).getLabel()) ? 1 : 0;
        }
        assertEquals(1, cameras);
    }

    @Test
    public void aCellIsFoundFromItsPointAndADropPositionTellsTheCellsEdgeIconOrLabel() throws Exception {
        start();
        ItemPage page = launcher.getPage(1);
        int width = launcher.settings.cellWidth;
        int height = launcher.settings.cellHeight;
        for (int i = 0; i < LayoutConstants.pageCellCount; i++) {
            Point p = page.indexToPoint(i);
            assertEquals(i, page.getIndexAt(p.x, p.y));
            // A cell includes its last pixel, width - 1 and height - 1. One pixel past either edge
            // is in no cell (-1).
            assertEquals(i, page.getIndexAt(p.x + width - 1, p.y + height - 1));
            assertEquals(-1, page.getIndexAt(p.x + width, p.y));
            assertEquals(-1, page.getIndexAt(p.x, p.y + height));
        }
        Point p = page.indexToPoint(1);
        // The part is in the high 16 bits and the cell in the low ones: 0 left edge, 1 icon, 2
        // label, 3 right edge. For example, 1 << 16 | 1 = 65537.
        assertEquals(0 << 16 | 1, page.getDropPosition(p.x + 2, p.y + 10));
        assertEquals(1 << 16 | 1, page.getDropPosition(p.x + width / 2, p.y + 10));
        // Below the cell's height, where getIndexAt answers -1, it is still cell 1's label.
        assertEquals(2 << 16 | 1, page.getDropPosition(p.x + width / 2, p.y + height + 5));
        assertEquals(3 << 16 | 1, page.getDropPosition(p.x + width - 2, p.y + 10));
        // A cell past the last icon is no drop position.
        assertEquals(4, page.getCount());
        // Cell 5 is past the four icons on the page.
        assertEquals(-1, page.getDropPosition(p.x + width / 2, page.indexToPoint(5).y + 10));
    }
}
