/*
 * Robolectric tests of the menu that the launcher opens for an item: rename, change icon, reset
 * icon, set app type and hide, plus direct checks of AppCategoryMatcher and LauncherDatabase. Most
 * tests install HomeScreen's apps and start a real LauncherActivity. They drive the menu through
 * openMenu and choose, which read the buttons of the latest dialog, and then check both the item
 * on screen and what LauncherDatabase kept. Several tests destroy the first activity and start a
 * second one, so a change counts only if it is read back from the database. HomeScreen.frame runs
 * after every tap, so work posted to the main looper is done before anything is asserted.
 */
package com.peldarex.ilauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.norteza.res.Id;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ItemMenuTest {
    /**
     * Notes as installed by HomeScreen.APPS; the package and class pair both finds the item and
     * keys its rows in the database.
     */
    private static final String NOTES_PKG = "org.example.notes";
    private static final String NOTES_CLS = "org.example.notes.Main";

    private static final String CAMERA_PKG = "com.android.camera";
    private static final String CAMERA_CLS = "com.android.camera.Camera";
    /**
     * Kept in the Object[] form that findItem takes. Until an override moves it, the clock app
     * holds CATEGORY_CLOCK through the built-in match, as two tests below check.
     */
    private static final Object[] CLOCK = {"com.android.deskclock", "com.android.deskclock.DeskClock"};

    private static ItemInfo notes(LauncherActivity launcher) {
        // Looks the item up again on every call instead of keeping one, so after a hide it returns
        // null, which the hide tests assert.
        return launcher.findItem(new Object[] {NOTES_PKG, NOTES_CLS});
    }

    /** Opens the item's menu on the running launcher and returns the labels of its choices. */
    private static List<String> openMenu(LauncherActivity launcher, ItemInfo item) {
        // showItemMenu only asks for the dialog; frame runs what is due on the main looper so the
        // dialog exists before it is read.
        launcher.controller.showItemMenu(item);
        HomeScreen.frame(launcher);
        // The choices are the children of the first child of the dialog's content container;
        // choose relies on the same layout, so a change there breaks both helpers.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(Id.content_container)).getChildAt(0);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            labels.add(((Button) buttons.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    /** Taps the menu choice with the given label in the menu that is showing. */
    private static void choose(LauncherActivity launcher, int label) {
        // label is a string resource id, compared through getString with each button's text, so
        // the match follows whatever text the resources give.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(Id.content_container)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(launcher.getString(label))) {
                // performClick runs the choice's listener; the frame that follows lets any dialog
                // it opens show before the caller reads ShadowDialog.getLatestDialog.
                buttons.getChildAt(i).performClick();
                HomeScreen.frame(launcher);
                return;
            }
        }
        // A label with no button fails the test here instead of the test going on with nothing
        // chosen.
        throw new AssertionError("no choice " + launcher.getString(label));
    }

    private static void tap(LauncherActivity launcher, Dialog dialog, int buttonId) {
        // Used for the OK and Cancel buttons of the launcher's own dialogs; frame runs the work
        // the click posts, such as the dismissal checked after OK.
        dialog.findViewById(buttonId).performClick();
        HomeScreen.frame(launcher);
    }

    @Test
    public void renameShowsTheTitleAndOkStoresTheNewOneWhileCancelChangesNothing() throws Exception {
        HomeScreen.installApps();
        ActivityController<LauncherActivity> first = HomeScreen.start();
        LauncherActivity launcher = first.get();
        // Notes has no stored icon yet, so the four choices hold no reset entry; the icon test
        // below shows that entry appear once an icon is stored.
        assertEquals("[Change Icon, Rename, Set App Type, Hide App]", openMenu(launcher, notes(launcher)).toString());
        choose(launcher, R.string.change_title);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The rename dialog's EditText is the first child of its content container and starts out
        // holding the current label.
        EditText input = (EditText) ((ViewGroup) dialog.findViewById(Id.content_container)).getChildAt(0);
        assertEquals("Notes", input.getText().toString());
        input.setText("Jottings");
        tap(launcher, dialog, Id.button_ok);
        assertFalse(dialog.isShowing());
        assertEquals("Jottings", notes(launcher).getLabel());
        // The title is read back under the same -1 that a rename writes with; the store test shows
        // a title written under 1 is not found under -1.
        assertEquals("Jottings", launcher.database.getTitle(NOTES_PKG, NOTES_CLS, -1));

        openMenu(launcher, notes(launcher));
        choose(launcher, R.string.change_title);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(Id.content_container)).getChildAt(0)).setText("Other");
        tap(launcher, dialog, Id.button_cancel);
        assertEquals("Jottings", notes(launcher).getLabel());
        // The first activity is destroyed before the second starts, so the second can only learn
        // the title from the database.
        first.pause().stop().destroy();

        LauncherActivity second = HomeScreen.start().get();
        assertEquals("Jottings", notes(second).getLabel());
        // A blank title gives the app its own label back.
        rename(second, notes(second), " ");
        assertEquals("Notes", notes(second).getLabel());
        // Clearing the title removes the stored value, so getTitle gives null rather than a blank
        // string.
        assertNull(second.database.getTitle(NOTES_PKG, NOTES_CLS, -1));
    }

    private static void rename(LauncherActivity launcher, ItemInfo item, String title) {
        // The whole rename flow: open the menu, pick Rename, replace the text, press OK. Unlike
        // openMenu's callers, it does not check the menu's choices.
        openMenu(launcher, item);
        choose(launcher, R.string.change_title);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(Id.content_container)).getChildAt(0)).setText(title);
        tap(launcher, dialog, Id.button_ok);
    }

    @Test
    public void aShortcutsMenuOffersNoAppTypeAndItsNewTitleGoesToItsOwnRow() throws Exception {
        HomeScreen.installApps();
        LauncherActivity launcher = HomeScreen.start().get();
        Bitmap icon = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        ShortcutInfo link = launcher.database.insertShortcut("Site", icon,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")));
        // The shortcut only exists in the database until addItemToPages puts it on a page, where
        // the menu can be opened on it.
        launcher.addItemToPages(link);
        HomeScreen.frame(launcher);
        assertEquals("[Change Icon, Rename, Hide App]", openMenu(launcher, link).toString());
        rename(launcher, link, "Portal");
        assertEquals("Portal", link.getLabel());
        // A shortcut's title is read by its row id, not by a package and class pair as an app's
        // is.
        assertEquals("Portal", launcher.database.getShortcutTitle(link.id));
        // A shortcut has no label of its own to go back to: a blank title changes nothing.
        rename(launcher, link, "");
        assertEquals("Portal", launcher.database.getShortcutTitle(link.id));
    }

    /** The image picker answers the icon changer with the given bytes as the picked image. */
    private static void pickImage(LauncherActivity launcher, byte[] image) {
        // The launcher has started IconChangerActivity with mode 1, and the changer has asked for
        // an image with ACTION_GET_CONTENT; the bytes are then delivered as the picked file
        // through a registered content URI.
        Intent start = shadowOf(launcher).getNextStartedActivity();
        assertEquals(IconChangerActivity.class.getName(), start.getComponent().getClassName());
        // getIntExtra falls back to 0, so the assertion on 1 shows the extra was really set.
        assertEquals(1, start.getIntExtra("mode", 0));
        IconChangerActivity changer = Robolectric.buildActivity(IconChangerActivity.class, start).setup().get();
        Intent picker = shadowOf(changer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // The URI ends in the image's length, so picks of different sizes in one test get
        // different URIs.
        Uri uri = Uri.parse("content://media/external/images/media/" + image.length);
        shadowOf(launcher.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        shadowOf(changer).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        // The changer finishes after the result in both cases the icon test tries: unreadable
        // bytes and a valid PNG.
        assertTrue(changer.isFinishing());
        // The frame lets the launcher show the new icon or the error toast before the caller
        // checks.
        HomeScreen.frame(launcher);
    }

    private static byte[] png(int color) {
        // A single colour fills the whole image, so any scaling still leaves that colour at the
        // middle pixel, where middle reads it.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static int middle(Bitmap bitmap) {
        // Integer halves pick the centre, e.g. (30, 30) for a 60 × 60 icon; comparing one pixel
        // there avoids depending on how the edges are drawn.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeIconStoresAndShowsThePickedImageAndAnUnreadableOneChangesNothing() throws Exception {
        HomeScreen.installApps();
        ActivityController<LauncherActivity> first = HomeScreen.start();
        LauncherActivity launcher = first.get();
        openMenu(launcher, notes(launcher));
        choose(launcher, R.string.change_icon);
        // These bytes are plain text, so decoding them as an image fails.
        pickImage(launcher, "not an image".getBytes("UTF-8"));
        assertEquals(launcher.getString(R.string.message_wrong_file), ShadowToast.getTextOfLatestToast());
        assertFalse(launcher.database.hasIcon(NOTES_PKG, NOTES_CLS));

        openMenu(launcher, notes(launcher));
        choose(launcher, R.string.change_icon);
        pickImage(launcher, png(Color.RED));
        assertTrue(launcher.database.hasIcon(NOTES_PKG, NOTES_CLS));
        assertEquals(Color.RED, middle(shownIcon(launcher, notes(launcher))));
        // With an icon stored, the menu offers unset_icon as an extra choice.
        assertTrue(openMenu(launcher, notes(launcher)).contains(launcher.getString(R.string.unset_icon)));
        first.pause().stop().destroy();

        LauncherActivity second = HomeScreen.start().get();
        assertEquals(Color.RED, middle(shownIcon(second, notes(second))));
    }

    /** Shows the item's page and draws the window, then returns the icon the item is drawn with. */
    private static Bitmap shownIcon(LauncherActivity launcher, ItemInfo item) {
        // App pages are numbered from 1. The container is scrolled to i * pageWidth for the page
        // holding the item; an item in the dock matches no page and nothing scrolls.
        for (int i = 1; i <= launcher.getAppPageCount(); i++) {
            if (launcher.getPage(i).getMainIconList().contains(item)) {
                launcher.scrollContainer.scrollTo(i * launcher.pageWidth, 0);
                HomeScreen.frame(launcher);
            }
        }
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        // The window is drawn before getIconBitmap is read, so the check covers the icon as it is
        // drawn on the page, not only as stored.
        launcher.getWindow().getDecorView().draw(new Canvas(screen));
        return item.getIconBitmap();
    }

    private static int artColor(LauncherActivity launcher, int drawable) {
        // The built-in art decoded straight from resources gives the middle colour to expect once
        // the launcher falls back to it.
        return middle(BitmapFactory.decodeResource(launcher.getResources(), drawable));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void resetIconDropsTheStoredIconAndTheDefaultOneComesBack() throws Exception {
        HomeScreen.installApps();
        ActivityController<LauncherActivity> first = HomeScreen.start();
        Bitmap red = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The icon goes straight into the database behind the running launcher, so only the
        // launcher started after the restart shows it.
        first.get().database.updateIcon(CAMERA_PKG, CAMERA_CLS, red);
        first.pause().stop().destroy();

        LauncherActivity launcher = HomeScreen.start().get();
        ItemInfo camera = launcher.findItem(new Object[] {CAMERA_PKG, CAMERA_CLS});
        assertEquals(Color.RED, middle(shownIcon(launcher, camera)));
        openMenu(launcher, camera);
        choose(launcher, R.string.unset_icon);
        assertFalse(launcher.database.hasIcon(CAMERA_PKG, CAMERA_CLS));
        assertEquals(artColor(launcher, R.drawable.app__camera), middle(shownIcon(launcher, camera)));
        assertFalse(openMenu(launcher, camera).contains(launcher.getString(R.string.unset_icon)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void setAppTypeGivesTheItemThatTypeAndItsIconAndTakesItFromTheFormerHolder() throws Exception {
        HomeScreen.installApps();
        ActivityController<LauncherActivity> first = HomeScreen.start();
        LauncherActivity launcher = first.get();
        assertEquals(AppCategoryMatcher.CATEGORY_CLOCK, launcher.findItem(CLOCK).kind);
        openMenu(launcher, notes(launcher));
        choose(launcher, R.string.set_app_type);
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        List<String> names = new ArrayList<String>();
        for (CharSequence name : shadowOf(types).getItems()) {
            names.add(name.toString());
        }
        // The choices as the dialog lists them; the click below finds clock's index by name, so a
        // change of order fails this assertion and not the click.
        assertEquals("[dialer, messages, calendar, browser, contacts, gallery, clock, player, camera, video, stock, "
                + "weather, mail, calculator, notes, reminders, ipod, itunes, gamecenter]", names.toString());
        shadowOf(types).clickOnItem(names.indexOf("clock"));
        HomeScreen.frame(launcher);
        assertEquals(AppCategoryMatcher.CATEGORY_CLOCK, notes(launcher).kind);
        // Kind 0 is what the clock app gets once it no longer holds the type; a type has a single
        // holder.
        assertEquals(0, launcher.findItem(CLOCK).kind);
        assertEquals(artColor(launcher, R.drawable.app__clock), middle(shownIcon(launcher, notes(launcher))));
        // After a type is set, the menu offers unset_icon too.
        assertTrue(openMenu(launcher, notes(launcher)).contains(launcher.getString(R.string.unset_icon)));
        first.pause().stop().destroy();

        LauncherActivity second = HomeScreen.start().get();
        assertEquals(AppCategoryMatcher.CATEGORY_CLOCK, notes(second).kind);
        assertEquals(0, second.findItem(CLOCK).kind);
    }

    @Test
    public void hideTakesTheAppOffTheScreenAndRecordsItForRestoring() throws Exception {
        HomeScreen.installApps();
        ActivityController<LauncherActivity> first = HomeScreen.start();
        LauncherActivity launcher = first.get();
        // The item in the dock's first slot; the test uses only its label, package and class.
        ItemInfo phone = launcher.dockBar.getIcon(0);
        launcher.controller.confirmHide(phone);
        HomeScreen.frame(launcher);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(launcher.getString(R.string.message_want_to_hide),
                ((TextView) dialog.findViewById(Id.dialog_message)).getText().toString());
        tap(launcher, dialog, Id.button_cancel);
        // After Cancel the same item is still in the dock's first slot.
        assertEquals(phone, launcher.dockBar.getIcon(0));
        launcher.controller.confirmHide(phone);
        HomeScreen.frame(launcher);
        tap(launcher, ShadowDialog.getLatestDialog(), Id.button_ok);
        // The menu's choice hides at once; the list of hidden apps shows the title the user gave.
        rename(launcher, notes(launcher), "Jottings");
        openMenu(launcher, notes(launcher));
        choose(launcher, R.string.hide_app);
        assertNull(notes(launcher));
        assertNull(launcher.findItem(new Object[] {phone.getPackageName(), phone.getClassName()}));
        List<String> hidden = new ArrayList<String>();
        // The true argument asks getApplications for the hidden apps, the list a user would
        // restore from.
        for (Object item : launcher.database.getApplications(launcher, true)) {
            hidden.add(((ItemInfo) item).getLabel());
        }
        // The hidden list is expected to show the dock item first, then Notes under its user
        // title, not its installed label.
        assertEquals("[" + phone.getLabel() + ", Jottings]", hidden.toString());
        first.pause().stop().destroy();

        LauncherActivity second = HomeScreen.start().get();
        assertNull(notes(second));
        assertEquals(HomeScreen.APPS.length - 1, second.collectIcons(true, true).size());
    }

    @Test
    public void hidingAnAppInAFolderTakesItOutAndTheFolderKeepsTheRest() throws Exception {
        HomeScreen.installApps();
        LauncherDatabase db = new LauncherDatabase(RuntimeEnvironment.getApplication());
        // 16 + 2 is page 1, cell 2 by the page * 16 + cell rule of storeToolsFolder.
        HomeScreen.storeToolsFolder(db, 16 + 2);
        // This database instance is closed before the launcher starts; the launcher opens its own.
        db.close();
        LauncherActivity launcher = HomeScreen.start().get();
        FolderInfo folder = (FolderInfo) launcher.getPage(1).getIconAt(2);
        openMenu(launcher, notes(launcher));
        choose(launcher, R.string.hide_app);
        assertNull(notes(launcher));
        // The same FolderInfo is still in cell 2, though only one app is left in it.
        assertEquals(folder, launcher.getPage(1).getIconAt(2));
        assertEquals(1, folder.getItemCount());
        assertEquals("Clock", folder.getItem(0).getLabel());
    }

    @Test
    public void aChosenTypeBeatsTheBuiltInMatchUntilItIsDropped() {
        AppCategoryMatcher types = new AppCategoryMatcher(Robolectric.buildActivity(Activity.class).get());
        String clockPkg = (String) CLOCK[0], clockCls = (String) CLOCK[1];
        assertEquals(AppCategoryMatcher.CATEGORY_CLOCK, types.categoryOf(clockPkg, clockCls));
        types.setOverride(AppCategoryMatcher.CATEGORY_CLOCK, NOTES_PKG, NOTES_CLS);
        assertEquals(AppCategoryMatcher.CATEGORY_CLOCK, types.categoryOf(NOTES_PKG, NOTES_CLS));
        assertEquals(0, types.categoryOf(clockPkg, clockCls));
        types.setOverride(AppCategoryMatcher.CATEGORY_CLOCK, null, null);
        assertEquals(0, types.categoryOf(NOTES_PKG, NOTES_CLS));
        assertEquals(AppCategoryMatcher.CATEGORY_CLOCK, types.categoryOf(clockPkg, clockCls));
        // A type no built-in rule finds is kept in the table of overrides.
        int reminders = AppCategoryMatcher.categoryIndex("reminders");
        types.setOverride(reminders, NOTES_PKG, NOTES_CLS);
        assertEquals(reminders, types.categoryOf(NOTES_PKG, NOTES_CLS));
        types.setOverride(reminders, null, null);
        assertEquals(0, types.categoryOf(NOTES_PKG, NOTES_CLS));
    }

    @Test
    public void theStoreKeepsTheUsersTitlesIconsAndTypes() {
        LauncherDatabase db = new LauncherDatabase(RuntimeEnvironment.getApplication());
        db.updateApplicationLocation(NOTES_PKG, NOTES_CLS, 20);
        // Titles written under 1 and under -1 are kept apart: the first is not seen under -1, and
        // the -1 title below is not seen under 1.
        db.updateTitle(NOTES_PKG, NOTES_CLS, "Notes", 1);
        assertNull(db.getTitle(NOTES_PKG, NOTES_CLS, -1));
        db.updateTitle(NOTES_PKG, NOTES_CLS, "Jottings", -1);
        assertEquals("Jottings", db.getTitle(NOTES_PKG, NOTES_CLS, -1));
        assertNull(db.getTitle(NOTES_PKG, NOTES_CLS, 1));

        // The user's icon outlives the clearing of cached icons.
        db.updateIcon(NOTES_PKG, NOTES_CLS, Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
        db.clearIcons();
        assertTrue(db.hasIcon(NOTES_PKG, NOTES_CLS));
        // Storing a null icon is how an app's icon is removed.
        db.updateIcon(NOTES_PKG, NOTES_CLS, null);
        assertFalse(db.hasIcon(NOTES_PKG, NOTES_CLS));

        // A type has one holder: giving it to another app takes it from the first.
        db.updateAppType(NOTES_PKG, NOTES_CLS, AppCategoryMatcher.CATEGORY_CLOCK);
        db.updateAppType(CAMERA_PKG, CAMERA_CLS, AppCategoryMatcher.CATEGORY_CLOCK);
        assertFalse(db.hasAppType(NOTES_PKG, NOTES_CLS));
        assertTrue(db.hasAppType(CAMERA_PKG, CAMERA_CLS));
        db.deleteAppType(AppCategoryMatcher.CATEGORY_CLOCK);
        assertFalse(db.hasAppType(CAMERA_PKG, CAMERA_CLS));
        // CATEGORY_ILAUNCHER is not recorded as a type holder: after the update, hasAppType stays
        // false.
        db.updateAppType(NOTES_PKG, NOTES_CLS, AppCategoryMatcher.CATEGORY_ILAUNCHER);
        assertFalse(db.hasAppType(NOTES_PKG, NOTES_CLS));
        db.close();
    }
}
