/*
 * Robolectric tests of the search page left of page 1. Rows, one provider class registered for the
 * contacts, sms and media authorities, serves rows each test puts into ROWS, so the launcher's
 * searches read test data through ordinary queries. Touches go straight to scrollContainer, and
 * HomeScreen.frame and HomeScreen.run drive the looper and clock so swipes settle and the typing
 * delay and search task finish before asserting. Results are read back from SearchList as groups
 * of "title / subtitle / detail" lines, and each tap is checked by the intent the launcher starts.
 */
package com.peldarex.ilauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The spotlight search page left of page 1: swiping to it, typing, tapping a result. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Rows stored under this URI's string are what a query on it returns.
     */
    static final Uri SMS = Uri.parse("content://sms/inbox");

    /** Rows made for a test, by URI, served by the provider below. */
    static final Map<String, List<ContentValues>> ROWS = new HashMap<String, List<ContentValues>>();

    /** The contacts, SMS and media providers: the rows of ROWS, in the columns asked for. */
    public static class Rows extends ContentProvider {
        public boolean onCreate() {
            // Returning true tells the platform the provider started and can take queries.
            return true;
        }

        /**
         * The cursor has exactly the asked-for columns, in that order. A URI with no rows gives an
         * empty cursor, not null, and rows match only by the exact URI string, so a URI with an
         * extra path segment finds nothing.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            List<ContentValues> rows = ROWS.get(uri.toString());
            for (ContentValues row : rows != null ? rows : new ArrayList<ContentValues>()) {
                // The only selection with an argument is "column=?".
                if (args == null || args[0].equals(row.getAsString(selection.replace("=?", "")))) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // A column the row lacks comes back as null, since ContentValues.get
                        // returns null for an absent key.
                        values[i] = row.get(projection[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        public String getType(Uri uri) {
            // Writes are not kept: getType and insert return null, and delete and update report 0
            // rows.
            return null;
        }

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

    static void row(Uri uri, String... columnsAndValues) {
        ContentValues row = new ContentValues();
        // The arguments alternate column and value, so their count must be even; a null value, as
        // for person, is stored as a null column.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        List<ContentValues> rows = ROWS.get(uri.toString());
        if (rows == null) {
            // The list for a URI is made with its first row; rows keep their order, which is the
            // order query returns them in.
            ROWS.put(uri.toString(), rows = new ArrayList<ContentValues>());
        }
        rows.add(row);
    }

    @Before
    public void providers() {
        // ROWS is static, so it is emptied before each test lest one test's rows show up in the
        // next.
        ROWS.clear();
        // One provider class serves all three authorities, given as a single ';'-separated string.
        Robolectric.setupContentProvider(Rows.class, "com.android.contacts;sms;media");
        HomeScreen.installApps();
    }

    static void touch(LauncherActivity launcher, long downTime, int action, float x, float y) {
        // Every event of a gesture shares its down time; the event time is the clock's current
        // time. recycle hands the event back to MotionEvent's pool once it is dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        launcher.scrollContainer.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A quick horizontal swipe across the pages, frame by frame, then the pages settle. */
    static void swipe(LauncherActivity launcher, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        touch(launcher, down, MotionEvent.ACTION_DOWN, fromX, 150);
        // Five moves in equal steps, 10 ms apart, so the pages see a fast fling: from 60 to 260
        // they go to 100, 140, 180, 220 and 260.
        for (int i = 1; i <= 5; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            touch(launcher, down, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 150);
            HomeScreen.frame(launcher);
        }
        touch(launcher, down, MotionEvent.ACTION_UP, toX, 150);
        // After the finger lifts, the pages keep scrolling to a page boundary, which settle waits
        // out.
        settle(launcher);
    }

    /** Runs the frames until the pages stop scrolling. */
    static void settle(LauncherActivity launcher) {
        // At most 300 frames of 16 ms, about 4.8 s of clock time, stopping once isScrolling turns
        // false.
        for (int i = 0; i < 300 && launcher.isScrolling(); i++) {
            HomeScreen.run(launcher, 16);
        }
        // One more frame tells the scroll observers where the pages stopped.
        HomeScreen.frame(launcher);
    }

    static EditText input(LauncherActivity launcher) {
        // The search bar's first child is its text field.
        return (EditText) launcher.searchBar.getChildAt(0);
    }

    static boolean keyboardShown(LauncherActivity launcher) {
        // True while Robolectric's InputMethodManager records the soft keyboard as shown.
        return shadowOf((InputMethodManager) launcher.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    /** The launcher on the search page with the text typed and its search done. */
    static LauncherActivity searchFor(String text) throws Exception {
        LauncherActivity launcher = HomeScreen.start().get();
        swipe(launcher, 60, 260);
        type(launcher, text);
        return launcher;
    }

    /** Types as a soft keyboard does, then waits out the delay and the search. */
    static void type(LauncherActivity launcher, String text) {
        // Text is committed through an input connection, as a keyboard sends it, rather than set
        // directly on the field.
        input(launcher).onCreateInputConnection(new EditorInfo()).commitText(text, 1);
        waitForSearch(launcher);
    }

    static void waitForSearch(LauncherActivity launcher) {
        // 250 ms covers the typing delay: the grouping test shows nothing is searched after 200
        // ms. The loop then waits, up to 20 s of wall time, for pendingTask to clear.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        long end = System.currentTimeMillis() + 20000;
        while (launcher.pendingTask != null && System.currentTimeMillis() < end) {
            HomeScreen.frame(launcher);
            Thread.yield();
        }
        HomeScreen.frame(launcher);
    }

    /** Each group of the list as "title / subtitle / detail" lines. */
    static List<List<String>> groups(SearchList list) {
        // A group is opened when an item's group index equals the number of groups so far, so
        // indices must rise without gaps; indices 0, 1, 1 give two groups, the second with two
        // lines.
        List<List<String>> groups = new ArrayList<List<String>>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.findGroupIndex(i) == groups.size()) {
                groups.add(new ArrayList<String>());
            }
            SearchResult result = list.getItemAt(i);
            groups.get(list.findGroupIndex(i)).add(result.title
                    + (result.subtitle != null ? " / " + result.subtitle : "") + (result.detail != null ? " / " + result.detail : ""));
        }
        return groups;
    }

    static Object fillAlpha(LauncherActivity launcher) {
        // Reads the private alpha field of the root frame's background by reflection; it is 127 on
        // the search page.
        return ReflectionHelpers.getField(launcher.rootFrame.getBackground(), "alpha");
    }

    @Test
    public void swipingRightFromPageOneBringsTheSearchPageWithTheBarFocusedAndBackClearsIt() throws Exception {
        LauncherActivity launcher = HomeScreen.start().get();
        assertEquals(320, launcher.scrollContainer.getScrollX());
        swipe(launcher, 60, 260);
        assertEquals(0, launcher.scrollContainer.getScrollX());
        assertSame(input(launcher), launcher.getWindow().getDecorView().findFocus());
        assertTrue(keyboardShown(launcher));
        // The wallpaper is dimmed by half on the search page.
        assertEquals(127, fillAlpha(launcher));

        swipe(launcher, 260, 60);
        assertEquals(320, launcher.scrollContainer.getScrollX());
        assertFalse(input(launcher).isFocused());
        assertFalse(keyboardShown(launcher));
        assertFalse(launcher.searchFocused);
    }

    @Test
    public void typedTextListsMatchingContactsAppsSongsAndMessagesInGroupsAndClearingEmptiesTheList() throws Exception {
        // For "cl": Clara Oswald and the Clock app match by title, Clocks by song title, and two
        // messages match. "hello" matches through its sender Clara, and "at the club tonight" by
        // its body. Dan Brown, Yellow and "nothing" do not match.
        row(Phone.CONTENT_URI, "contact_id", "7", "display_name", "Clara Oswald", "data1", "555-0107");
        row(Phone.CONTENT_URI, "contact_id", "8", "display_name", "Dan Brown", "data1", "555-0108");
        row(SMS, "thread_id", "3", "person", "7", "address", "555-0107", "body", "hello");
        row(SMS, "thread_id", "4", "person", null, "address", "555-0199", "body", "at the club tonight");
        row(SMS, "thread_id", "5", "person", null, "address", "555-0100", "body", "nothing");
        row(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data", "/sdcard/Music/clocks.mp3", "artist", "Coldplay", "album", "A Rush of Blood", "title", "Clocks");
        row(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data", "/sdcard/Music/yellow.mp3", "artist", "Coldplay", "album", "Parachutes", "title", "Yellow");
        LauncherActivity launcher = HomeScreen.start().get();
        swipe(launcher, 60, 260);
        input(launcher).onCreateInputConnection(new EditorInfo()).commitText("cl", 1);
        // Nothing is searched before the short delay.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(0, launcher.searchList.getCount());
        waitForSearch(launcher);
        // The bar's icon is filledDrawable while it holds text and emptyDrawable once it is
        // cleared.
        assertSame(launcher.searchBar.filledDrawable, launcher.searchBar.iconView.getDrawable());
        assertEquals(Arrays.asList(
                Arrays.asList("Clara Oswald"),
                Arrays.asList("Clock"),
                Arrays.asList("Clocks / A Rush of Blood / Coldplay"),
                Arrays.asList("Clara Oswald / hello", "555-0199 / at the club tonight"),
                Arrays.asList("Search Web", "Search Wikipedia")), groups(launcher.searchList));
        // Seven child rows for seven results: 1 + 1 + 1 + 2 + 2.
        assertEquals(7, launcher.searchList.getChildCount());

        // A tap on the clear button at the bar's right end.
        long down = SystemClock.uptimeMillis();
        int y = launcher.searchBar.getHeight() / 2;
        // The touch goes to scrollContainer, and x = 310 falls near the right end of the 320-wide
        // page, at half the bar's height.
        touch(launcher, down, MotionEvent.ACTION_DOWN, 310, y);
        touch(launcher, down, MotionEvent.ACTION_UP, 310, y);
        HomeScreen.frame(launcher);
        assertEquals("", launcher.searchBar.getText());
        assertEquals(0, launcher.searchList.getCount());
        assertEquals(View.GONE, launcher.searchList.getVisibility());
        assertSame(launcher.searchBar.emptyDrawable, launcher.searchBar.iconView.getDrawable());
    }

    @Test
    public void tappingAResultOpensItsContactAppSongThreadOrSearchPage() throws Exception {
        row(Phone.CONTENT_URI, "contact_id", "7", "display_name", "Clara Oswald", "data1", "555-0107");
        row(SMS, "thread_id", "3", "person", null, "address", "555-0107", "body", "the club");
        row(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data", "/sdcard/Music/clocks.mp3", "artist", "Coldplay", "album", "A Rush of Blood", "title", "Clocks");
        LauncherActivity launcher = searchFor("cl");
        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < launcher.searchList.getChildCount(); i++) {
            View row = launcher.searchList.getChildAt(i);
            // The row's centre in the container's coordinates: the list's top, plus the row's top
            // within the list, plus half the row's height.
            int y = launcher.searchList.getTop() + row.getTop() + row.getHeight() / 2;
            long down = SystemClock.uptimeMillis();
            touch(launcher, down, MotionEvent.ACTION_DOWN, 200, y);
            // A 150 ms hold between down and up makes a slow tap; the last part of the test
            // repeats a tap with no hold.
            ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
            touch(launcher, down, MotionEvent.ACTION_UP, 200, y);
            HomeScreen.frame(launcher);
            Intent intent = shadowOf(launcher).getNextStartedActivity();
            // Each opened intent is written as its action, then its data or else its target class,
            // then its type when there is one.
            opened.add(intent.getAction() + " " + (intent.getData() != null ? intent.getData() : intent.getComponent().getClassName())
                    + (intent.getType() != null ? " " + intent.getType() : ""));
        }
        assertEquals(Arrays.asList(
                "android.intent.action.VIEW content://com.android.contacts/contacts/7",
                "android.intent.action.MAIN com.android.deskclock.DeskClock",
                "android.intent.action.VIEW file:///sdcard/Music/clocks.mp3 audio/*",
                "android.intent.action.VIEW content://mms-sms/conversations/3",
                "android.intent.action.VIEW http://www.google.com/search?ie=UTF-8&q=cl",
                "android.intent.action.VIEW http://en.wikipedia.org/wiki/Special:Search?search=cl"), opened);
        assertFalse(keyboardShown(launcher));

        // A quick tap opens its result too.
        View thread = launcher.searchList.getChildAt(3);
        // Row 3 is the message thread, so the quick tap must start the same intent as the slow tap
        // recorded at opened.get(3).
        int y = launcher.searchList.getTop() + thread.getTop() + thread.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        touch(launcher, down, MotionEvent.ACTION_DOWN, 200, y);
        touch(launcher, down, MotionEvent.ACTION_UP, 200, y);
        HomeScreen.frame(launcher);
        assertEquals(opened.get(3), "android.intent.action.VIEW " + shadowOf(launcher).getNextStartedActivity().getData());
    }

    @Test
    public void songsOfBothStoresShareOneGroupWhileEachAppHasItsOwnAndTheBrowserIsLeftOut() throws Exception {
        HomeScreen.install("org.example.snow", "org.example.snow.Main", "Snowboard");
        HomeScreen.install("org.example.show", "org.example.show.Main", "Showtime");
        // The browser's title matches too, but the web has its own rows.
        HomeScreen.install("com.android.browser", "com.android.browser.BrowserActivity", "Browser");
        row(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "_data", "/system/media/yellow.ogg", "artist", "Coldplay", "album", "Parachutes", "title", "Yellow");
        row(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data", "/sdcard/Music/sugar.mp3", "artist", "Stones", "album", "Sticky Fingers", "title", "Brown Sugar");
        LauncherActivity launcher = searchFor("ow");
        assertEquals(Arrays.asList(
                Arrays.asList("Showtime"),
                Arrays.asList("Snowboard"),
                Arrays.asList("Yellow / Parachutes / Coldplay", "Brown Sugar / Sticky Fingers / Stones"),
                Arrays.asList("Search Web", "Search Wikipedia")), groups(launcher.searchList));
    }

    @Test
    public void withSpotlightSearchOffThereIsNoSearchPageAndASwipeRightBouncesBack() throws Exception {
        // The preference is committed before start, so the launcher reads it as it builds its
        // pages.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("useSpotlightSearch", false).commit();
        LauncherActivity launcher = HomeScreen.start().get();
        // With search on, the search page is a LinearLayout in the first slot of pagesLayout; here
        // that slot holds something else.
        assertFalse(launcher.pagesLayout.getChildAt(0) instanceof LinearLayout);
        assertNull(launcher.searchBar);
        swipe(launcher, 60, 260);
        assertEquals(320, launcher.scrollContainer.getScrollX());
        assertFalse(launcher.searchFocused);
    }
}
