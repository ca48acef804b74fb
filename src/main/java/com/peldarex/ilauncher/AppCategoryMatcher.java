/*
 * Sorts launcher entries into fixed integer categories by matching a package name and activity
 * class against built-in tables of known activities and against activities the PackageManager
 * resolves for certain intents. categoryOf tries the per-category checks in a fixed order and
 * returns the first that accepts, or 0. Most checks remember the first component they accept as a
 * "package/class" string and then accept only that one, so results depend on which entries are
 * classified first. setOverride writes those fields, or the componentOverrides map for other
 * categories, which categoryOf consults before any check. Except for the settings lookup in the
 * constructor, intent queries run only when first needed and are cached.
 */
package com.peldarex.ilauncher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AppCategoryMatcher {
    /**
     * Category codes index categoryNames and are the keys of componentOverrides. categoryOf and
     * categoryIndex use 0 for no category, and setOverride ignores 0.
     */
    public static final int CATEGORY_DIALER = 1;
    public static final int CATEGORY_MESSAGES = 2;
    public static final int CATEGORY_CALENDAR = 3;
    public static final int CATEGORY_BROWSER = 4;
    public static final int CATEGORY_CONTACTS = 5;
    public static final int CATEGORY_ILAUNCHER = 6;
    public static final int CATEGORY_ISETTINGS = 7;
    public static final int CATEGORY_SETTINGS = 8;
    public static final int CATEGORY_GALLERY = 9;
    public static final int CATEGORY_CLOCK = 10;
    public static final int CATEGORY_MUSIC = 11;
    public static final int CATEGORY_CAMERA = 12;
    public static final int CATEGORY_VIDEO = 13;
    public static final int CATEGORY_STOCK = 14;
    public static final int CATEGORY_WEATHER = 15;
    public static final int CATEGORY_EMAIL = 16;
    public static final int CATEGORY_CALCULATOR = 17;
    public static final int CATEGORY_NOTES = 18;

    /**
     * Lowercase names indexed by category code. Slots 0, 6, 7 and 8 stay null, and slots 19 to 22
     * hold names that have no CATEGORY_ constant.
     */
    private static final String[] categoryNames;

    private static final String[][] weatherActivities;
    private static final String[][] calculatorActivities;
    private static final String[][] galleryActivities;
    /**
     * Activity resolved once in the constructor from one of two fixed packages. It stays null when
     * neither package has a MAIN activity, which makes isSettingsComponent always false.
     */
    private ComponentName settingsComponent;
    /**
     * Set after the first DIAL query so getDialerPackage does not repeat it, even when the query
     * found no single answer and dialerComponent stayed null.
     */
    private boolean dialQueried;
    /**
     * The *Component fields hold the component a check first accepted, or the one setOverride
     * gave, as "package/class", and are null until then. The *Package fields hold the package
     * picked from an intent query and are "" when nothing resolved.
     */
    private String cameraComponent;
    private String musicPackage;
    private String dialerComponent;
    private String musicComponent;
    private String emailComponent;
    private String messagingComponent;
    private String smsPackage;
    private String clockComponent;
    private String calendarComponent;
    private String calendarPackage;
    private String stockComponent;
    /**
     * Maps a category code to a ComponentName for categories without a String field. It holds
     * browser matches stored by matchesCached and the codes that setOverride's switch does not
     * handle. It is a raw type, so values are cast on read.
     */
    private SparseArray componentOverrides;
    private String videoComponent;
    private String imagePackage;
    private String mailPackage;
    private String weatherComponent;
    private String calculatorComponent;
    private String contactsComponent;
    private String notesComponent;
    /**
     * Application context taken in the constructor. It is used for PackageManager access and for
     * this app's own package name.
     */
    private Context context;
    private String galleryComponent;

    private static final String[][] clockActivities;
    private static final String[][] dialerActivities;
    private static final String[][] videoActivities;
    private static final String[][] contactsActivities;
    private static final String[][] cameraActivities;
    private static final String[][] stockActivities;
    private static final String[][] musicActivities;
    private static final String[][] settingsActivities;
    private static final String[][] emailActivities;
    private static final String[][] messagingActivities;
    private static final String[][] notesActivities;

    static {
        // Sized 23 so that indices 1 to 22 can be filled directly by category code; unassigned
        // slots stay null.
        String[] strArr = new String[23];
        strArr[1] = "dialer";
        strArr[2] = "messages";
        strArr[3] = "calendar";
        strArr[4] = "browser";
        strArr[5] = "contacts";
        strArr[9] = "gallery";
        strArr[10] = "clock";
        strArr[11] = "player";
        strArr[12] = "camera";
        strArr[13] = "video";
        strArr[14] = "stock";
        strArr[15] = "weather";
        strArr[16] = "mail";
        strArr[17] = "calculator";
        strArr[18] = "notes";
        strArr[19] = "reminders";
        strArr[20] = "ipod";
        strArr[21] = "itunes";
        strArr[22] = "gamecenter";
        categoryNames = strArr;

        // Each row is {package name, activity class name}. matchesTable needs the package to match
        // exactly and the class to match exactly or be "*". Row order does not matter, because any
        // matching row returns true.
        clockActivities = new String[][]{
                new String[]{"com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
                new String[]{"com.android.alarmclock", "com.android.alarmclock.AlarmClock"},
                new String[]{"com.android.deskclock", "com.android.deskclock.AlarmClock"},
                new String[]{"com.android.deskclock", "com.android.deskclock.DeskClock"},
                new String[]{"com.google.android.deskclock", "com.android.deskclock.DeskClock"},
                new String[]{"com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"},
                new String[]{"com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"},
                new String[]{"com.lge.clock", "com.lge.clock.Clock"},
                new String[]{"com.sonyericsson.alarm", "com.sonyericsson.alarm.Alarm"},
                new String[]{"zte.com.cn.alarmclock", "zte.com.cn.alarmclock.AlarmClock"},
        };
        dialerActivities = new String[][]{
                new String[]{"com.sec.android.app.dialertab", "com.sec.android.app.dialertab.DialerTabActivity"},
                new String[]{"com.android.htcdialer", "com.android.htcdialer.Dialer"},
                new String[]{"com.android.contacts", "com.android.contacts.DialtactsActivity"},
                new String[]{"com.android.contacts", "com.android.contacts.activities.DialtactsActivity"},
                new String[]{"com.android.contacts", "com.sec.android.app.contacts.DialerEntryActivity"},
                new String[]{"com.android.phone", "com.android.phone.DialtactsContactsEntryActivity"},
                new String[]{"com.motorola.dialer", "com.motorola.dialer.DialtactsContactsEntryActivity"},
        };
        videoActivities = new String[][]{
                new String[]{"com.htc.album", "com.htc.album.AllVideos"},
                new String[]{"com.sec.android.app.videoplayer", "com.sec.android.app.videoplayer.activity.MainTab"},
                new String[]{"com.sec.android.app.videoplayer", "com.sec.android.app.videoplayer.activity.VideoList"},
                new String[]{"com.sktelecom.pmdevice.hoppin", "com.sktelecom.pmdevice.video.list.VideoListActivity"},
                new String[]{"com.wise.movie_player", "com.wise.movie_player.movie_list"},
                new String[]{"com.sonyericsson.video", "com.sonyericsson.video.browser.MainBrowserActivity"},
                new String[]{"com.lge.videoplayer", "com.lge.videoplayer.VideoFileList_New"},
                new String[]{"com.lge.media", "com.lge.media.LGEVideoList"},
                new String[]{"com.pantech.app.video", "com.pantech.app.video.ui.playlist.VideoListActivity"},
                new String[]{"arcsoft.android.arcmmp", "arcsoft.android.arcmmp.StartPage"},
                new String[]{"com.lifevibes.lgevideoplayer", "com.lifevibes.lgevideoplayer.LGEVideoList"},
        };
        calculatorActivities = new String[][]{
                new String[]{"com.android.calculator2", "com.android.calculator2.Calculator"},
                new String[]{"com.sec.android.app.calculator", "com.sec.android.app.calculator.Calculator"},
                new String[]{"com.pantech.app.skyengcalculator", "com.pantech.app.skyengcalculator.SkyEngCalculator"},
        };
        weatherActivities = new String[][]{
                new String[]{"com.htc.Weather", "com.htc.Weather.WeatherActivity"},
                new String[]{"com.weathernews.Weather", "com.weathernews.Weather.Startup"},
                new String[]{"com.lge.sizechangable.weather", "com.lge.sizechangable.weather.activities.WeatherDetailsTabView"},
                new String[]{"com.pantech.weather", "com.pantech.weather.app.WeatherListActivity"},
        };
        contactsActivities = new String[][]{
                new String[]{"com.android.htccontacts", "com.android.htccontacts.ContactsTabActivity"},
                new String[]{"com.android.htccontacts", "com.android.htccontacts.BrowseLayerCarouselActivity"},
                new String[]{"com.android.contacts", "com.sec.android.app.contacts.PhoneBookTopMenuActivity"},
                new String[]{"com.android.contacts", "com.sec.android.app.contacts.PhoneBookSplitTopMenuActivity"},
                new String[]{"com.android.contacts", "com.sec.android.app.contacts.ContactsEntryActivity"},
                new String[]{"com.android.contacts", "com.android.contacts.DialtactsContactsEntryActivity"},
                new String[]{"com.android.contacts", "com.android.contacts.activities.ContactsFrontDoor"},
                new String[]{"com.android.contacts", "com.android.contacts.activities.PeopleActivity"},
                new String[]{"com.sonyericsson.android.socialphonebook", "com.sonyericsson.android.socialphonebook.LaunchActivity"},
                new String[]{"com.sonyericsson.contacts", "com.sonyericsson.contacts.ContactTabActivity"},
                new String[]{"com.motorola.blur.contacts", "com.motorola.blur.contacts.ViewIdentitiesFacetActivity"},
        };
        cameraActivities = new String[][]{
                new String[]{"com.android.camera", "com.android.camera.CameraEntry"},
                new String[]{"com.android.camera", "com.android.camera.Camera"},
                new String[]{"com.android.camera", "com.android.camera.CameraLoading"},
                new String[]{"com.sec.android.app.camera", "com.sec.android.app.camera.Camera"},
                new String[]{"com.google.android.camera", "com.android.camera.Camera"},
                new String[]{"com.lge.camera", "com.lge.camera.CameraApp"},
                new String[]{"com.lge.camera", "com.lge.camera.CameraMain"},
                new String[]{"com.android.lgecamera", "com.android.lgecamera.ArcCamera"},
                new String[]{"com.android.lgecamera", "com.android.lgecamera.CameraLoading"},
                new String[]{"com.sonyericsson.android.camera", "com.sonyericsson.android.camera.CameraActivity"},
                new String[]{"com.sonyericsson.camera", "com.sonyericsson.camera.photo.Camera"},
                new String[]{"com.motorola.Camera", "com.motorola.Camera.Camera"},
                new String[]{"com.miui.camera", "com.miui.camera.Camera"},
                new String[]{"com.mediatek.camera", "com.mediatek.camera.LaunchCamera"},
                new String[]{"com.pantech.app.camera", "com.pantech.app.camera.Camera"},
                new String[]{"com.arcsoft.camera", "com.arcsoft.camera.ArcCameraApp"},
                new String[]{"com.android.gallery3d", "com.android.camera.CameraLauncher"},
        };
        stockActivities = new String[][]{
                new String[]{"com.htc.android.Stock", "com.htc.android.Stock.StockWidget"},
                new String[]{"com.htc.stock", "com.htc.stock.ui.HomeActivity"},
        };
        musicActivities = new String[][]{
                new String[]{"com.android.music", "com.android.music.list.activity.MpMainTabActivity"},
                new String[]{"com.htc.music", "com.htc.music.browserlayer.MusicBrowserTabActivity"},
                new String[]{"com.htc.music", "com.htc.music.HtcMusic"},
                new String[]{"com.show.player", "com.show.player.PlayerActivity"},
                new String[]{"com.cricket.shima.handset.android.v1.muvemusic", "com.cricket.shima.handset.android.v1.muvemusic.ui.activities.Home"},
        };
        settingsActivities = new String[][]{
                new String[]{"com.android.settings", "com.android.settings.framework.activity.HtcSettings"},
                new String[]{"com.android.settings", "com.android.settings.Settings"},
                new String[]{"com.pantech.app.skysettings", "com.pantech.app.skysettings.SKYSettings"},
        };
        // A "*" in the class column lets any activity of that package count as email.
        emailActivities = new String[][]{
                new String[]{"com.android.email", "com.google.android.email"},
                new String[]{"com.android.email", "com.android.email.activity.Welcome"},
                new String[]{"com.google.android.email", "com.android.email.activity.Welcome"},
                new String[]{"com.motorola.blur.email", "com.motorola.blur.email.mailbox.ViewFolderActivity"},
                new String[]{"com.lge.email", "*"},
                new String[]{"com.htc.android.mail", "com.htc.android.mail.MailListTab"},
        };
        messagingActivities = new String[][]{
                new String[]{"com.motorola.blur.messaging", "com.motorola.blur.messaging.MessagingActivity"},
        };
        notesActivities = new String[][]{
                new String[]{"com.sec.android.app.memo", "com.sec.android.app.memo.Memo"},
                new String[]{"com.sonyericsson.notes", "com.sonyericsson.notes.Notes"},
                new String[]{"com.example.android.notepad", "com.example.android.notepad.NotesList"},
                new String[]{"com.lge.memo", "com.lge.memo.MemoMain"},
                new String[]{"com.miui.notes", "com.miui.notes.ui.NotesListActivity"},
                new String[]{"com.pantech.app.notepad", "com.pantech.app.notepad.NoteMain"},
                new String[]{"zte.com.cn.notepad", "zte.com.cn.notepad.NotesList"},
        };
        galleryActivities = new String[][]{
                new String[]{"arcsoft.android.arcmediagallery", "arcsoft.android.arcmediagallery.ArcPictureGallery"},
        };
    }

    public boolean matchesEntry(ItemInfo itemInfo) {
        return itemInfo.systemApp && this.matchesOverride(itemInfo.kind, itemInfo.getPackageName(),
                itemInfo.getClassName());
    }

    /**
     * Checks one category against componentOverrides. If that category has an override, only the
     * exact package and class match. Otherwise only the browser category can detect anything, and
     * every other category returns false.
     */
    public boolean matchesCached(String packageName, String className, int category) {
        ComponentName name = (ComponentName) componentOverrides.get(category);
        if (name != null) {
            return packageName.equals(name.getPackageName()) && className.equals(name.getClassName());
        }

        switch (category) {
            case CATEGORY_BROWSER:
                if (this.isBrowser(packageName, className)){
                    // Storing the first browser found sends later calls to the override branch. A
                    // second browser activity then no longer matches, and categoryOf's override
                    // loop returns CATEGORY_BROWSER for this one directly.
                    componentOverrides.put(CATEGORY_BROWSER, new ComponentName(packageName, className));
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    public int categoryOf(ItemInfo itemInfo) {
        return categoryOf(itemInfo.getPackageName(), itemInfo.getClassName());
    }

    public int categoryOf(String packageName, String className) {
        // Overrides win over every detection check. An exact package-and-class match against any
        // stored ComponentName returns that entry's category key, even when a check below would
        // also accept the component.
        int n = componentOverrides.size();
        for (int i = 0; i < n; ++i) {
            ComponentName component = (ComponentName) componentOverrides.valueAt(i);
            if (component.getPackageName().equals(packageName) &&
                    component.getClassName().equals(className))
                return componentOverrides.keyAt(i);
        }

        // The checks run in this order and the ternaries stop at the first hit. A component that
        // more than one check would accept gets the earliest category, and the later checks, with
        // their caching and intent queries, never run for it. For example, any activity of this
        // app becomes CATEGORY_ILAUNCHER before either settings check is tried. No match yields 0.
        return
                isDialer(packageName, className) ? CATEGORY_DIALER :
                        isMessaging(packageName, className) ? CATEGORY_MESSAGES :
                                isCalendar(packageName, className) ? CATEGORY_CALENDAR :
                                        matchesCached(packageName, className, CATEGORY_BROWSER) ? CATEGORY_BROWSER :
                                                isContacts(packageName, className) ? CATEGORY_CONTACTS :
                                                        isOwnPackage(packageName, className) ? CATEGORY_ILAUNCHER :
                                                                isSettingsComponent(packageName, className) ? CATEGORY_ISETTINGS :
                                                                        isKnownSettings(packageName, className) ? CATEGORY_SETTINGS :
                                                                                isGallery(packageName, className) ? CATEGORY_GALLERY :
                                                                                        isWeather(packageName, className) ? CATEGORY_WEATHER :
                                                                                                isClock(packageName, className) ? CATEGORY_CLOCK :
                                                                                                        isStock(packageName, className) ? CATEGORY_STOCK :
                                                                                                                isEmail(packageName, className) ? CATEGORY_EMAIL :
                                                                                                                        isMusic(packageName, className) ? CATEGORY_MUSIC :
                                                                                                                                isCamera(packageName, className) ? CATEGORY_CAMERA :
                                                                                                                                        isVideo(packageName, className) ? CATEGORY_VIDEO :
                                                                                                                                                isCalculator(packageName, className) ? CATEGORY_CALCULATOR :
                                                                                                                                                        isNotes(packageName, className) ? CATEGORY_NOTES :

                                                                                                                                                                0;
    }

    /**
     * Only the package is compared, so every activity of this app is classified as
     * CATEGORY_ILAUNCHER and className is ignored.
     */
    public boolean isOwnPackage(String packageName, String className) {
        return packageName.equals(context.getPackageName());
    }

    /**
     * This is the table-then-cache pattern most checks share. While nothing is cached, a table hit
     * stores "package/class" and returns true. Once something is stored, only that component
     * matches, so a second stock activity from the table returns false.
     */
    public boolean isStock(String packageName, String className) {
        if (stockComponent != null)
            return matchesPair(stockComponent, packageName, className);

        if (matchesTable(packageName, className, stockActivities)) {
            stockComponent = joinComponent(packageName, className);
            return true;
        } else {
            return false;
        }
    }

    public boolean isClock(String packageName, String className) {
        if (clockComponent != null)
            return matchesPair(clockComponent, packageName, className);

        if (matchesTable(packageName, className, clockActivities)) {
            clockComponent = joinComponent(packageName, className);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Contacts and dialer rows share a package, but their class names differ, so the exact class
     * decides which check accepts an activity.
     */
    public boolean isContacts(String packageName, String className) {
        if (contactsComponent != null)
            return matchesPair(contactsComponent, packageName, className);

        if (matchesTable(packageName, className, contactsActivities)) {
            contactsComponent = joinComponent(packageName, className);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Weather detection relies only on its table; there is no intent-query fallback.
     */
    public boolean isWeather(String packageName, String className) {
        if (weatherComponent != null) {
            return matchesPair(weatherComponent, packageName, className);
        }

        if (matchesTable(packageName, className, weatherActivities)) {
            weatherComponent = joinComponent(packageName, className);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The lint suppression covers toLowerCase() below, which uses the default locale.
     */
    @SuppressLint("DefaultLocale")
    public boolean isGallery(String packageName, String className) {
        if (this.galleryComponent != null) {
            return matchesPair(this.galleryComponent, packageName, className);
        }

        // A table hit is cached in the same "package/class" form that joinComponent builds.
        if (matchesTable(packageName, className, galleryActivities)) {
            galleryComponent = packageName + "/" + className;
            return true;
        }

        if (this.galleryComponent == null) {
            if (this.imagePackage == null) {
                Set<String> packages = new HashSet<String>();
                collectPackages(packages, new Intent("android.intent.action.GET_CONTENT").setType("image/*"), true);
                this.imagePackage = pickPackage(packages);
            }

            // Any activity of the picked image package counts as gallery unless its class name
            // contains "video" in any letter case; for example, a class ending in VideoList is
            // rejected. The first accepted class becomes the only gallery match from then on.
            if (packageName.equals(this.imagePackage)) {
                if (className.toLowerCase().contains("video")) {
                    return false;
                }

                galleryComponent = packageName + "/" + className;
                return true;
            }

            return false;
        }

        return galleryComponent.equals(packageName + "/" + className);
    }

    /**
     * In categoryOf this check runs after isCamera. Unlike isGallery, it has no intent-query
     * fallback.
     */
    public boolean isVideo(String packageName, String className) {
        if (this.videoComponent != null) {
            return matchesPair(this.videoComponent, packageName, className);
        }

        if (matchesTable(packageName, className, videoActivities)) {
            this.videoComponent = joinComponent(packageName, className);
            return true;
        }

        return false;
    }

    /**
     * Despite the name, this returns the cached dialer as "package/class". On the first call with
     * nothing cached, it queries system activities for a DIAL intent with a tel: URI. It keeps the
     * result only when exactly one activity answers; with none or several it returns null and does
     * not query again.
     */
    public String getDialerPackage() {
        if (this.dialerComponent != null || this.dialQueried)
            return this.dialerComponent;

        Set<String> packages = new HashSet<String>();

        collectComponents(packages, new Intent("android.intent.action.DIAL", null).setData(Uri.parse("tel:+112341234")), true, true);

        if (packages.size() == 1) {
            this.dialerComponent = packages.iterator().next();
        }

        this.dialQueried = true;

        return this.dialerComponent;
    }

    public boolean isCamera(String packageName, String className) {
        if (this.cameraComponent != null) {
            return matchesPair(this.cameraComponent, packageName, className);
        }

        if (matchesTable(packageName, className, cameraActivities)) {
            this.cameraComponent = joinComponent(packageName, className);
            return true;
        }

        return false;
    }

    /**
     * The order is: an already cached dialer must match exactly; otherwise a dialer-table hit is
     * cached; otherwise the DIAL query decides. Because getDialerPackage shares dialerComponent, a
     * successful query also fixes the dialer for later calls.
     */
    public boolean isDialer(String packageName, String className) {
        if (dialerComponent != null) {
            return dialerComponent.equals(packageName + "/" + className);
        }

        if (matchesTable(packageName, className, dialerActivities)) {
            dialerComponent = packageName + "/" + className;
            return true;
        }

        // matchesPair returns false when the query gave no single answer and getDialerPackage
        // returned null.
        return matchesPair(getDialerPackage(), packageName, className);
    }

    public boolean isGmail(String packageName) {
        return packageName.equals("com.google.android.gm");
    }

    /**
     * Unlike the other table checks, this caches nothing, so every settings row keeps matching.
     */
    public boolean isKnownSettings(String packageName, String className) {
        return matchesTable(packageName, className, settingsActivities);
    }

    public boolean isPlayStore(String packageName) {
        return packageName.equals("com.android.vending");
    }

    public boolean isYouTube(String packageName) {
        return packageName.equals("com.google.android.youtube");
    }

    /**
     * Both package and class must match; other activities of the same package return false.
     */
    public boolean isGoogleMaps(String packageName, String className) {
        return packageName.equals("com.google.android.apps.maps") && className.equals("com.google.android.maps.MapsActivity");
    }

    /**
     * The order is: cached component, then the email table, then the package chosen by
     * getMailPackage. Any activity of that package is accepted the first time and is then fixed as
     * the only email match.
     */
    public boolean isEmail(String packageName, String className) {
        if (this.emailComponent != null) {
            return this.emailComponent.equals(packageName + "/" + className);
        }

        if (matchesTable(packageName, className, emailActivities)) {
            this.emailComponent = packageName + "/" + className;
            return true;
        }

        if (packageName.equals(this.getMailPackage())) {
            this.emailComponent = joinComponent(packageName, className);
            return true;
        }

        return false;
    }

    /**
     * Picks, once, a system package that handles a SENDTO mailto: intent.
     */
    public String getMailPackage() {
        if (this.mailPackage == null) {
            Set<String> packages = new HashSet<String>();
            collectComponents(packages, new Intent("android.intent.action.SENDTO", Uri.parse("mailto:a@a.com")), true, false);
            // One fixed package is dropped before choosing, so this query can never pick it, even
            // when it is the only handler.
            packages.remove("com.google.android.gm");
            this.mailPackage = pickPackage(packages);
        }

        return this.mailPackage;
    }

    /**
     * Works like getMailPackage, but uses a SENDTO smsto: intent and removes no package.
     */
    public String getSmsPackage() {
        if (this.smsPackage == null) {
            Set<String> packages = new HashSet<String>();
            collectComponents(packages, new Intent("android.intent.action.SENDTO", Uri.parse("smsto:0")), true, false);
            this.smsPackage = pickPackage(packages);
        }

        return this.smsPackage;
    }

    /**
     * Besides the table, any activity of the SMS package is accepted the first time. The accepted
     * component then becomes the only messaging match.
     */
    public boolean isMessaging(String packageName, String className) {
        if (messagingComponent != null) {
            return matchesPair(this.messagingComponent, packageName, className);
        }

        if (matchesTable(packageName, className, messagingActivities)) {
            this.messagingComponent = joinComponent(packageName, className);
            return true;
        } else if (packageName.equals(getSmsPackage())) {
            this.messagingComponent = joinComponent(packageName, className);
            return true;
        }

        return false;
    }

    /**
     * Matches by package alone, so any activity of either browser package qualifies; only
     * matchesCached calls this.
     */
    private boolean isBrowser(String packageName, String className) {
        return packageName.equals("com.android.browser") || packageName.equals("com.google.android.browser");
    }

    // Prefers a com.android.* package, otherwise the first one found, or "" when there is none.
    private String pickPackage(Set packages) {
        // HashSet iteration has no defined order, so when there are several candidates and none
        // starts with com.android., the fallback choice is arbitrary.
        Iterator iterator = packages.iterator();
        String result = null;

        while (iterator.hasNext()) {
            String packageName = (String) iterator.next();
            if (result == null)
                result = packageName;

            // Returns at the first com.android. match. For example, {x.player, com.android.music}
            // gives com.android.music whatever order the set yields.
            if (packageName.startsWith("com.android.")) {
                return packageName;
            }
        }

        if (result == null) {
            result = "";
        }

        return result;
    }

    public String getMusicPackage() {
        if (this.musicPackage == null) {
            Set<String> packages = new HashSet<String>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                collectForAction(packages, "android.intent.action.MUSIC_PLAYER", null);
            } else {
                collectPackages(packages, new Intent("android.intent.action.VIEW", null).setDataAndType(Uri.parse("file:///a.mp3"), "audio/*"), true);
            }
            this.musicPackage = pickPackage(packages);
        }

        return this.musicPackage;
    }

    public boolean isMusic(String packageName, String className) {
        if (this.musicComponent != null) {
            return matchesPair(this.musicComponent, packageName, className);
        }

        // Either a table hit or any activity of the picked music package is accepted and cached;
        // after that, only that component matches.
        if (matchesTable(packageName, className, musicActivities) || packageName.equals(getMusicPackage())) {
            this.musicComponent = joinComponent(packageName, className);
            return true;
        }

        return false;
    }

    /**
     * Package of a system activity that can EDIT a calendar event item, chosen once by
     * pickPackage.
     */
    public String getCalendarPackage() {
        if (this.calendarPackage == null) {
            Set<String> packages = new HashSet<String>();
            collectPackages(packages, new Intent("android.intent.action.EDIT").setType("vnd.android.cursor.item/event"), true);
            this.calendarPackage = pickPackage(packages);
        }

        return this.calendarPackage;
    }

    /**
     * There is no calendar table: only the package from getCalendarPackage is accepted. Its first
     * accepted activity then becomes the only calendar match.
     */
    public boolean isCalendar(String packageName, String className) {
        if (this.calendarComponent != null) {
            return matchesPair(this.calendarComponent, packageName, className);
        }

        if (packageName.equals(this.getCalendarPackage())) {
            this.calendarComponent = joinComponent(packageName, className);
            return true;
        }

        return false;
    }

    /**
     * Calculator and notes use only their tables, with no intent-query fallback, and come last in
     * categoryOf.
     */
    public boolean isCalculator(String packageName, String className) {
        if (this.calculatorComponent != null) {
            return matchesPair(this.calculatorComponent, packageName, className);
        }

        if (matchesTable(packageName, className, calculatorActivities)) {
            calculatorComponent = joinComponent(packageName, className);
            return true;
        }

        return false;
    }

    public boolean isNotes(String packageName, String className) {
        if (notesComponent != null) {
            return matchesPair(notesComponent, packageName, className);
        }

        if (matchesTable(packageName, className, notesActivities)) {
            notesComponent = joinComponent(packageName, className);
            return true;
        }

        return false;
    }

    /**
     * Package-only form of collectComponents.
     */
    private void collectPackages(Set packages, Intent intent, boolean isSystem) {
        collectComponents(packages, intent, isSystem, false);
    }

    /**
     * Adds each activity that resolves for the intent to components, optionally only activities
     * from system apps. Each is added as a bare package name, or as "package/activity" when
     * fullComponent is set. In package mode, a package with several matching activities appears
     * once, because the target is a set.
     */
    private void collectComponents(Set components, Intent intent, boolean isSystem, boolean fullComponent) {
        PackageManager pm = this.context.getPackageManager();
        List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resInfo : resInfos) {
            // A clear FLAG_SYSTEM bit means the app is not part of the system image, so it is
            // skipped when isSystem is true.
            if (isSystem && (resInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                continue;

            if (fullComponent)
                components.add(resInfo.activityInfo.applicationInfo.packageName + "/" + resInfo.activityInfo.name);
            else
                components.add(resInfo.activityInfo.applicationInfo.packageName);
        }
    }

    /**
     * System-only package query for a bare action and an optional data URI; getMusicPackage passes
     * a null URI.
     */
    private void collectForAction(Set packages, String action, Uri data) {
        collectComponents(packages, new Intent(action, data), true, false);
    }

    /**
     * Keeps the application context rather than the activity. It also resolves the settings
     * component immediately, so hasSettingsComponent is valid right after construction.
     */
    public AppCategoryMatcher(Activity activity) {
        this.componentOverrides = new SparseArray();
        this.context = activity.getApplicationContext();
        this.loadSettingsComponent();
    }

    public boolean matchesOverride(int category, String packageName, String className) {
        return false;
    }

    /**
     * Looks up MAIN activities in the first fixed package and falls back to the second when the
     * first has none. If both are empty, settingsComponent stays null.
     */
    private void loadSettingsComponent() {
        PackageManager pm = this.context.getPackageManager();

        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setPackage("net.norteza.iSettings");
        List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);

        if (resInfos == null || resInfos.size() == 0) {
            intent.setPackage("net.norteza.iSettingsFree");
            resInfos = pm.queryIntentActivities(intent, 0);

            if (resInfos == null || resInfos.size() == 0)
                return;
        }

        // When there are several MAIN activities, the first one the PackageManager returns is
        // used.
        ResolveInfo resInfo = resInfos.get(0);
        String packageName = resInfo.activityInfo.applicationInfo.packageName;
        String className = resInfo.activityInfo.name;
        this.settingsComponent = new ComponentName(packageName, className);
    }

    public boolean hasSettingsComponent() {
        return this.settingsComponent != null;
    }

    /**
     * Requires an exact match on both package and class, and is false whenever no settings
     * component was found.
     */
    public boolean isSettingsComponent(String packageName, String className) {
        return this.settingsComponent != null &&
                this.settingsComponent.getPackageName().equals(packageName) &&
                this.settingsComponent.getClassName().equals(className);
    }

    /**
     * Returns null for codes 0, 6, 7 and 8, and throws ArrayIndexOutOfBoundsException for negative
     * codes or codes above 22. For example, 16 gives "mail".
     */
    public static String categoryName(int category) {
        return categoryNames[category];
    }

    /**
     * Reverse of categoryName, using a linear search from index 1. The null slot 0 is skipped, and
     * the null slots 6 to 8 never equal a name. "mail" returns 16, an unknown name returns 0, and
     * a null argument throws NullPointerException.
     */
    public static int categoryIndex(String category) {
        for (int i = 1; i < categoryNames.length; ++i)
            if (category.equals(categoryNames[i]))
                return i;

        return 0;
    }

    /**
     * Linear scan that returns true on the first row whose package equals packageName and whose
     * class is "*" or equals className.
     */
    private static boolean matchesTable(String packageName, String className, String[][] table) {
        for (String[] activity : table)
            if (activity[0].equals(packageName) && (activity[1].equals("*") || activity[1].equals(className)))
                return true;

        return false;
    }

    // A stored value matches either a bare package name or a "package/class" pair.
    private static boolean matchesPair(String pair, String packageName, String className) {
        // False for a null pair, such as getDialerPackage() with no single DIAL handler. "p/C"
        // matches only ("p", "C"), while a bare "p" matches every class of p.
        return pair != null && (pair.equals(packageName) || pair.equals(packageName + "/" + className));
    }

    private static String joinComponent(String packageName, String className) {
        // Returns null only when both parts are null, which lets setOverride clear a field so that
        // detection runs again. If just one part is null, the string contains "null"; for example,
        // ("p", null) gives "p/null".
        return packageName == null && className == null ? null : packageName + "/" + className;
    }

    /**
     * Forces which component a category matches. For categories with a String field,
     * "package/class" is written there, replacing any detected component, and later checks compare
     * against it. Other codes go into componentOverrides, which categoryOf tries before every
     * check.
     */
    public void setOverride(int category, String packageName, String className) {
        switch (category){
            // Code 0 means no category and is ignored.
            case 0:
                return;
            case CATEGORY_DIALER:
                this.dialerComponent = AppCategoryMatcher.joinComponent(packageName, className);
                return;
            case CATEGORY_MESSAGES:
                this.messagingComponent = AppCategoryMatcher.joinComponent(packageName, className);
                return;
            case CATEGORY_CALENDAR:
                this.calendarComponent = AppCategoryMatcher.joinComponent(packageName, className);
                return;
            case CATEGORY_CONTACTS:
                this.contactsComponent = AppCategoryMatcher.joinComponent(packageName, className);
                return;
            case CATEGORY_CLOCK:
                this.clockComponent = AppCategoryMatcher.joinComponent(packageName, className);
                return;
            case CATEGORY_MUSIC:
                this.musicComponent = AppCategoryMatcher.joinComponent(packageName, className);
                return;
            case CATEGORY_CAMERA:
                this.cameraComponent = AppCategoryMatcher.joinComponent(packageName, className);
                return;
            case CATEGORY_VIDEO:
                this.videoComponent = AppCategoryMatcher.joinComponent(packageName, className);
                return;
            case CATEGORY_STOCK:
                this.stockComponent = AppCategoryMatcher.joinComponent(packageName, className);
                return;
            case CATEGORY_WEATHER:
                this.weatherComponent = AppCategoryMatcher.joinComponent(packageName, className);
                return;
            case CATEGORY_EMAIL:
                this.emailComponent = AppCategoryMatcher.joinComponent(packageName, className);
                return;
            case CATEGORY_CALCULATOR:
                this.calculatorComponent = AppCategoryMatcher.joinComponent(packageName, className);
                return;
            case CATEGORY_NOTES:
                this.notesComponent = AppCategoryMatcher.joinComponent(packageName, className);
                return;
            case CATEGORY_GALLERY:
                this.galleryComponent = AppCategoryMatcher.joinComponent(packageName, className);
                return;
        }
        // For map-backed categories, a null package or class removes the override, so categoryOf
        // falls back to its normal checks for that code.
        if (packageName == null || className == null) {
            this.componentOverrides.remove(category);
            return;
        }
        // Replaces any earlier override for this code, since SparseArray keeps one value per key.
        this.componentOverrides.put(category, new ComponentName(packageName, className));
    }
}
