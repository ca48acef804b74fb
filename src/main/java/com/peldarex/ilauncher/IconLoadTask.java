/*
 * Builds the launcher's dock and home pages in the background from stored database tables and from
 * the installed launchable activities, then hands the result to the UI thread. doInBackground
 * first applies category overrides. It then loads folders, applications and shortcuts into
 * dockItems and pages, which are arrays of slots, and collects anything whose stored slot is
 * missing or taken in an unplaced list. It adds installed activities that are not stored yet,
 * gives every unplaced item a free slot and saves that location. Publishing progress 0 makes
 * onProgressUpdate run showLoadedPages, which builds the page views and posts PageScrollRunnable.
 * That runnable calls hideLoadingView, which fades the logo panel through a listener or removes it
 * directly.
 */
package com.peldarex.ilauncher;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import android.util.Pair;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class IconLoadTask extends AsyncTask {
    /**
     * Taken and cleared by onPostExecute, then run only when loading ended with at least one page,
     * so it fires at most once.
     */
    public Runnable finishCallback;
    /**
     * Page to scroll to after loading. It is not assigned here except for the clamp to
     * pages.size() near the end of doInBackground, and PageScrollRunnable multiplies it by the
     * page width.
     */
    public int defaultPage;
    /**
     * Slots of location page 0, the dock, sized hotseatCount; null marks an empty slot.
     */
    private ItemInfo[] dockItems;
    /**
     * ItemInfo[] arrays of rowCount * columnCount slots. Element 0 is the first home page, which
     * stored location page 1 maps to.
     */
    private Vector pages;
    private boolean fadeIn;
    /**
     * Held weakly so the task does not keep the activity reachable; each step re-reads it and
     * stops when it is null.
     */
    private WeakReference activityRef;

    /**
     * fadeIn chooses both the logo fade in hideLoadingView and which pages get icons requested in
     * doInBackground.
     */
    public IconLoadTask(LauncherActivity activity, boolean fadeIn) {
        super();
        this.activityRef = new WeakReference(activity);
        this.fadeIn = fadeIn;
    }

    /**
     * Returns null when the activity is gone; callers may then put null into unplaced, and the
     * later loops skip null entries.
     */
    private ItemInfo createSettingsItem(String title) {
        ItemInfo item;
        LauncherActivity activity = (LauncherActivity) this.activityRef.get();
        if(activity == null) {
            item = null;
        }
        else {
            item = new ItemInfo();
            // A cached title from the applications table wins; only a null title falls back to the
            // string resource.
            item.title = title == null ? activity.getString(R.string.launcher_settings) : title;
            item.kind = AppCategoryMatcher.CATEGORY_ILAUNCHER;
            item.systemApp = true;
            item.disabled = true;
            item.setIntentFor(activity, PreferenceActivity.class, 655360);
        }

        return item;
    }

    /**
     * For a folder, returns the matching child found inside it rather than the folder itself; for
     * a plain item, returns the item on a match or null otherwise.
     */
    private ItemInfo matchItem(ItemInfo itemInfo, String compPackageName, String compClsName) {
        if(itemInfo instanceof FolderInfo) {
            itemInfo = ((FolderInfo) itemInfo).findItem(compPackageName, compClsName);
        }
        else if(!itemInfo.matchesComponent(compPackageName, compClsName)) {
            itemInfo = null;
        }

        return itemInfo;
    }

    /**
     * Searches the dock, then each page in order, then the unplaced list, and returns the first
     * match. Every installed activity calls this, so the cost grows with the total slot count.
     */
    private ItemInfo findItem(Vector unplaced, String compPackageName, String compClsName) {
        ItemInfo match;
        for(ItemInfo item : this.dockItems) {
            if(item == null) {
                continue;
            }
            match = matchItem(item, compPackageName, compClsName);
            if(match != null) {
                return match;
            }
        }

        Iterator pageItr = this.pages.iterator();
        while(pageItr.hasNext()) {
            for(ItemInfo item : (ItemInfo[]) pageItr.next()) {
                if(item == null) {
                    continue;
                }
                match = matchItem(item, compPackageName, compClsName);
                if(match != null) {
                    return match;
                }
            }
        }

        for(ItemInfo item : (Vector<ItemInfo>) unplaced) {
            if(item == null) {
                continue;
            }
            match = matchItem(item, compPackageName, compClsName);
            if(match != null) {
                return match;
            }
        }

        return null;
    }

    /**
     * A folder value of 0 or more means "insert into that folder at index location", which only
     * works if the folder was loaded earlier into folders and is not full. Otherwise location is
     * decoded into a page and slot. It returns false for a negative location, a slot outside the
     * array or an occupied slot, so the caller falls back to the unplaced list.
     */
    private boolean placeItem(long folder, int location, HashMap folders, ItemInfo info) {
        if(folder >= 0) {
            FolderInfo folderInfo = (FolderInfo) folders.get(folder);
            if((folderInfo != null) && (folderInfo.getItemCount() < FolderInfo.maxItems)) {
                folderInfo.insertItem(location, info);
                return true;
            }
            return false;
        }

        if(location <= -1) {
            return false;
        }

        // location is page * pageCellCount + slot, page 0 holds the dock items
        int page = location / LayoutConstants.pageCellCount;
        // Worked example: if pageCellCount were 20, location 45 gives page 2 and slot 5, which
        // lands in pages.get(1)[5].
        int slot = location % LayoutConstants.pageCellCount;
        ItemInfo[] items;
        if(page == 0) {
            items = this.dockItems;
        } else {
            // Stored locations can point past the pages built so far, so empty pages are created
            // up to this one before indexing page - 1.
            this.ensurePages(page);
            items = (ItemInfo[]) this.pages.get(page - 1);
        }

        // The dock array may be shorter than pageCellCount, hence the bound check; when two
        // entries claim one slot the first one keeps it.
        if(slot < items.length && items[slot] == null) {
            items[slot] = info;
            return true;
        }

        return false;
    }

    /**
     * Returns the lowest null index, or -1 when every slot is filled.
     */
    private int findEmptySlot(ItemInfo[] page) {
        int notFound = -1;
        int i = 0;
        while(i < page.length) {
            if(page[i] == null) {
                return i;
            }

            ++i;
        }

        return notFound;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        LauncherActivity activity = (LauncherActivity) this.activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        SQLiteDatabase db = activity.database.db;
        // Rows name a category type plus a package and activity. Only types whose categoryIndex is
        // above 0 become overrides, and they are set before any application is categorized below.
        Cursor cursor = db.query("appTypes", new String[] {"type", "package", "activity"
        }, null, null, null, null, null);
        String type;
        int index;
        try {
            while (cursor.moveToNext()) {
                type = cursor.getString(0);
                String app_pkg_name = cursor.getString(1);
                String app_clsname = cursor.getString(2);
                index = AppCategoryMatcher.categoryIndex(type);
                if(index > 0) {
                    activity.appTypes.setOverride(index, app_pkg_name, app_clsname);
                }
            }
        } finally {
            cursor.close();
        }

        Vector unplaced = new Vector();
        String label;
        String compClsName;
        HashMap folders = new HashMap();
        Vector hiddenComponents = new Vector();
        boolean hasSettings = activity.appTypes.hasSettingsComponent();
        this.dockItems = new ItemInfo[LayoutConstants.hotseatCount];
        this.pages = new Vector();
        // At least one home page must exist because the placement of unplaced items reads
        // pages.get(0) directly.
        this.ensurePages(1);
        // Folders load before applications and shortcuts so that rows carrying a folder id can
        // find their FolderInfo in the map.
        Iterator iter = activity.database.getFolders().iterator();
        while (iter.hasNext()) {
            if(activity.isFinishing()) {
                return null;
            } else if(this.isCancelled()) {
                return null;
            }

            Pair entry = (Pair) iter.next();
            int location = (Integer) entry.second;
            FolderInfo folderInfo = (FolderInfo) entry.first;
            // A repeated folder id reuses the first FolderInfo object, so all children inserted
            // later collect in one instance.
            if (folders.containsKey(folderInfo.folderId)) {
                folderInfo = (FolderInfo) folders.get(folderInfo.folderId);
            }
            // Passing -1 as the folder means folders are only ever placed in dock or page slots,
            // never inside another folder.
            if (!this.placeItem(-1, location, folders, folderInfo)) {
                unplaced.add(folderInfo);
            }
            folders.put(folderInfo.folderId, folderInfo);
        }
        PackageManager packageManager = activity.getPackageManager();
        // Starts true when a settings component exists, so no launcher-settings item is made.
        // Otherwise the first stored launcher-settings row creates it and any later such rows are
        // skipped.
        boolean settingsHandled = hasSettings;
        cursor = db.query("applications", new String[] {"package", "activity", "folder", "location", "title", "titleCachedVersion"
        }, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                if (activity.isFinishing()) {
                    return null;
                } else {
                    if(this.isCancelled()) {
                        return null;
                    }

                    String app_pkg_name = cursor.getString(0);
                    compClsName = cursor.getString(1);
                    int location = cursor.getInt(3);
                    // A negative location marks a hidden component; it is remembered so the
                    // installed-activity pass below does not re-add it.
                    if(location < 0) {
                        hiddenComponents.add(new String[] {app_pkg_name, compClsName});
                    } else {
                        long folderId = cursor.getLong(2);
                        String title = cursor.getString(4);
                        int version = cursor.getInt(5);
                        index = activity.appTypes.categoryOf(app_pkg_name, compClsName);
                        // When a settings component exists, rows categorized as CATEGORY_SETTINGS
                        // are deleted from the database instead of being shown.
                        if(hasSettings && (index == AppCategoryMatcher.CATEGORY_SETTINGS)) {
                            activity.database.removeApplication(app_pkg_name);
                        } else {
                            ItemInfo item;
                            if(index == AppCategoryMatcher.CATEGORY_ILAUNCHER) {
                                if (settingsHandled) {
                                    continue;
                                }
                                settingsHandled = true;
                                item = this.createSettingsItem(title);
                            } else {
                                item = new ItemInfo();
                                item.kind = index;
                                item.setComponentByName(app_pkg_name, compClsName);
                                // Stays true unless the installed-activity pass below finds this
                                // component among launchable activities.
                                item.unavailable = true;
                                ActivityInfo activityInfo = null;
                                try {
                                    activityInfo = packageManager.getActivityInfo(item.intent.getComponent(), PackageManager.GET_META_DATA);
                                } catch (PackageManager.NameNotFoundException e) {
                                }
                                if (activityInfo != null) {
                                    boolean isSystemApp = (activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                                    item.systemApp = isSystemApp;
                                }
                                // Only a system app whose component matches the override for its
                                // category is marked disabled.
                                item.disabled = item.systemApp && activity.appTypes.matchesOverride(index, app_pkg_name, compClsName);
                                item.loadVersionCode(packageManager);
                                // The label is reloaded when no title is cached, or when both
                                // versions are known and differ. For example, cached version 12
                                // with installed 13 relabels and stores 13, while a stored version
                                // of -1 keeps the cached title.
                                if((title == null) || ((item.versionCode >= 0) && (version >= 0) && (item.versionCode != version))) {
                                    if (activityInfo != null) {
                                        item.title = (label = activityInfo.loadLabel(packageManager).toString());
                                        if (item.versionCode >= 0) {
                                            activity.database.updateTitle(app_pkg_name, compClsName, label, item.versionCode);
                                        }
                                    } else {
                                        // A title is needed but the activity can no longer be
                                        // resolved, so the package's rows are deleted and the item
                                        // is dropped.
                                        activity.database.removeApplication(app_pkg_name);
                                        continue;
                                    }
                                } else {
                                    item.title = title;
                                }
                                activity.refreshCounter(item);
                            }
                            if (!this.placeItem(folderId, location, folders, item)) {
                                unplaced.add(item);
                            }
                        }
                    }
                }
            }
        } finally {
            cursor.close();
        }

        // Index 0 gives the settings item the first free slot in the placement pass below.
        if(!settingsHandled) {
            unplaced.insertElementAt(this.createSettingsItem(null), 0);
        }

        cursor = db.query("shortcuts", new String[] {"folder", "icon", "id", "intent", "location", "title"
        }, null, null, null, null, null);
        try {
            while(cursor.moveToNext()) {

                    if(activity.isFinishing()) {
                        return null;
                    }
                    if(this.isCancelled()) {
                        return null;
                    }

                    long folder = cursor.getLong(0);
                    byte[] iconBytes = cursor.getBlob(1);
                    int location = cursor.getInt(4);
                    ShortcutInfo si = new ShortcutInfo();
                    si.id = cursor.getLong(2);
                    si.title = cursor.getString(5);
                    // The icon blob is decoded and scaled to icon size before the shortcut is
                    // placed like any other item.
                    si.setIcon(activity.iconFactory.scaleToIconSize(IconUtils.decodeBytes(iconBytes)));
                    si.setIntentData(cursor.getBlob(3));
                    if(!this.placeItem(folder, location, folders, si)) {
                        unplaced.add(si);
                    }
            }
        }
        finally {
            cursor.close();
        }

        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // A null result aborts the whole load: no page views are built, yet onPostExecute still
        // clears pages and runs finishCallback.
        List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(launcherIntent, 0);
        if(pkgAppsList == null) {
            return null;
        }
        Iterator homeItr = pkgAppsList.iterator();
        while(homeItr.hasNext()) {
            ResolveInfo ri = (ResolveInfo)homeItr.next();
            if(activity.isFinishing()) {
                return null;
            }
            if(this.isCancelled()) {
                return null;
            }

            String app_pkg_name = ri.activityInfo.applicationInfo.packageName;
            String app_clsname = ri.activityInfo.name;

            // Linear scan of the hidden list for each installed activity; an exact package and
            // class match skips it.
            boolean contains = false;
            Iterator hiddenItr = hiddenComponents.iterator();
            while(hiddenItr.hasNext()) {
                String[] hidden = (String[])hiddenItr.next();
                if((hidden[0].equals(app_pkg_name)) && (hidden[1].equals(app_clsname))) {
                    contains = true;
                    break;
                }
            }

            if(contains) {
                continue;
            }

            // Stored entries that are still launchable are marked available; stored entries not
            // matched here keep unavailable = true.
            ItemInfo item = this.findItem(unplaced, app_pkg_name, app_clsname);
            if(item == null) {
                // An installed activity with no stored entry becomes a new item; settings-category
                // ones are dropped when a settings component exists.
                item = activity.createItem(ri, packageManager, false);
                if((hasSettings) && item.kind == AppCategoryMatcher.CATEGORY_SETTINGS) {
                    continue;
                }
                unplaced.add(item);
            }
            else {
                item.unavailable = false;
            }
        }

        Iterator folderValuesItr = folders.values().iterator();
        while(folderValuesItr.hasNext()) {
            FolderInfo fi = (FolderInfo)folderValuesItr.next();
            // Runs only after all applications and shortcuts have been inserted at their stored
            // folder positions.
            fi.compact();
            fi.setMessed(false);
        }

        if(activity.database.isCreated()) {
            // Only when the database reports isCreated does partitionIcons move items from
            // unplaced into the dock, after which dock locations are rewritten.
            activity.dockBar.partitionIcons(unplaced, this.dockItems, activity.appTypes, activity.database);
            db.beginTransaction();
            try {
                int seqNum = 0;
                ItemInfo[] dockItemsArray = this.dockItems;
                // seqNum counts only filled slots, so dock locations come out contiguous: items in
                // slots 0, 2 and 3 are stored as 0, 1 and 2.
                for(int i = 0; i < dockItemsArray.length; i++) {
                    ItemInfo item = dockItemsArray[i];
                    if(item == null)
                        continue;
                    activity.database.updateLocation(item, seqNum);
                    seqNum++;
                }
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
            }
        }

        // All location updates share one transaction; an early return skips
        // setTransactionSuccessful, so endTransaction in the finally rolls them back.
        db.beginTransaction();
        try {
            Iterator unplacedItr = unplaced.iterator();
            int homeScreenUnsetPages = 1;
            while(unplacedItr.hasNext()) {
                ItemInfo item = (ItemInfo)unplacedItr.next();
                if(activity.isFinishing()) {
                    return null;
                }
                if(this.isCancelled()) {
                    return null;
                }
                if(item == null)
                    continue;
                int new_location = -1;
                String item_pkg_name = item.getPackageName();
                String item_cls_name = item.getClassName();
                if(!(item instanceof ShortcutInfo) && !(item instanceof FolderInfo)) {
                    // Categorized apps (kind not 0) and the listed well-known apps try the first
                    // home page first.
                    if((item.kind != 0) || (activity.appTypes.isGmail(item_pkg_name)) || (activity.appTypes.isPlayStore(item_pkg_name))
                            || (activity.appTypes.isGoogleMaps(item_pkg_name, item_cls_name)) || (activity.appTypes.isYouTube(item_pkg_name))) {
                        ItemInfo[] homeScreenItems = (ItemInfo[])this.pages.get(0);
                        int empty = this.findEmptySlot(homeScreenItems);
                        if(empty >= 0) {
                            homeScreenItems[empty] = item;
                            // The first home page is location page 1, so slot 3 is stored as
                            // pageCellCount + 3.
                            new_location = LayoutConstants.pageCellCount + empty;
                        }
                    }
                }
                if(new_location < 0) {
                    // homeScreenUnsetPages only moves forward from the second page, so pages
                    // already found full are not scanned again for later items.
                    while(homeScreenUnsetPages < this.pages.size()) {
                        ItemInfo[] homeScreenUnsetItems = (ItemInfo[])this.pages.get(homeScreenUnsetPages);
                        int empty = this.findEmptySlot(homeScreenUnsetItems);
                        if(empty >= 0) {
                            homeScreenUnsetItems[empty] = item;
                            // Page index i is location page i + 1; index 1, slot 4 becomes 2 *
                            // pageCellCount + 4.
                            new_location = ((homeScreenUnsetPages + 1) * LayoutConstants.pageCellCount) + empty;
                            break;
                        }
                        homeScreenUnsetPages++;
                    }
                }

                if(new_location < 0) {
                    // With every page full, a new page takes the item in slot 0. Its location page
                    // equals the new size, and the cursor moves to it so later items fill it next.
                    this.addPage()[0] = item;
                    new_location = this.pages.size() * LayoutConstants.pageCellCount;
                    homeScreenUnsetPages = this.pages.size() - 1;
                }

                activity.database.updateLocation(item, new_location);
                // Only plain applications have their title and version stored; folders and
                // shortcuts are skipped.
                if((item.versionCode >= 0) && (!(item instanceof FolderInfo)) && (!(item instanceof ShortcutInfo))) {
                    activity.database.updateTitle(item.getPackageName(), item.getClassName(), item.title.toString(), item.versionCode);
                }
            }

            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }

        // Dock icons are always requested; page icons are requested only for the window chosen
        // below.
        for(int i = 0; i < this.dockItems.length; i++) {
            if(activity.isFinishing()) {
                return null;
            }
            if(this.isCancelled()) {
                return null;
            }

            ItemInfo item = this.dockItems[i];
            if(item == null)
                continue;
            item.requestIconIfMissing(activity.iconFactory);
        }

        // defaultPage is clamped so that the page range and the scroll offset stay within the
        // loaded pages.
        this.defaultPage = Math.min(this.defaultPage, this.pages.size());
        int i;
        // With fadeIn, icons are requested for the first min(size, 3) pages. Otherwise only the
        // page at index defaultPage - 1 gets them: defaultPage 2 loads pages.get(1), and
        // defaultPage 0 loads none.
        if(this.fadeIn) {
            index = Math.min(this.pages.size(), 3);
            i = 0;
        } else {
            index = this.defaultPage;
            i = Math.max(this.defaultPage - 1, 0);
        }
        for(; i < index; i++) {
            ItemInfo[] pageItems = (ItemInfo[])this.pages.get(i);
            for(int j = 0; j < pageItems.length; j++) {
                if(activity.isFinishing()) {
                    return null;
                }
                if(this.isCancelled()) {
                    return null;
                }

                ItemInfo item = pageItems[j];
                if(item == null)
                    continue;

                item.requestIconIfMissing(activity.iconFactory);
            }
        }

        // Code 0 makes onProgressUpdate run showLoadedPages on the UI thread.
        this.publishProgress(new Object[] {0});
        return null;
    }

    /**
     * Appends empty pages until the list holds at least the requested count; it never shrinks the
     * list.
     */
    private void ensurePages(int pages) {
        while(this.pages.size() < pages) {
            this.addPage();
        }
    }

    private ItemInfo[] addPage() {
        ItemInfo[] page = new ItemInfo[LayoutConstants.rowCount * LayoutConstants.columnCount];
        this.pages.add(page);
        return page;
    }

    /**
     * Runs on the UI thread through onProgressUpdate, after doInBackground has filled dockItems
     * and pages.
     */
    private void showLoadedPages() {
        LauncherActivity activity = (LauncherActivity) this.activityRef.get();
        if(activity == null) {
            return;
        }
        activity.dockBar.setIcons(this.dockItems);
        activity.dockBar.setMessed(false);
        activity.dockBar.setPages(this.pages.size());
        activity.dockBar.setCurrentPage(0);
        int pageWidth = activity.pageWidth;
        int shadowType = (activity.wallpaperController.getSettings().isShadowHidden() ? 0 : 1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pageWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        int i;
        for(i = 0; i < this.pages.size(); ++i) {
            ItemInfo[] pageItems = (ItemInfo[])this.pages.get(i);
            ItemPage page = new ItemPage(activity);
            page.attach(activity.settings, activity.iconBitmapCache, activity.drawableCache, activity.dockBitmapCache, activity.drawParams, activity.controller, activity.wallpaperController);
            page.setShadowType(shadowType);
            page.replaceIcons(pageItems, true);
            page.setMessed(false);
            // When Application.useAnimator is set, the new pages start invisible.
            if(Application.useAnimator) {
                page.setVisibility(View.INVISIBLE);
            }

            // Each page goes just before the last child of pagesLayout, so pages keep their load
            // order and the last child stays last.
            activity.pagesLayout.addView(page, activity.pagesLayout.getChildCount() - 1, params);
        }

        IconUtils.memoryTrimmer = activity.memoryManager;
        // Package events queued during loading are applied now that the pages exist; flushing also
        // drops the receiver's queue, so later events are handled at once.
        activity.packageReceiver.flushPendingEvents();
        activity.externalAppReceiver.flushPending();
        activity.scheduleIdleTimeout();
        PageScrollView scrollContainer = activity.scrollContainer;
        // The scroll and the logo hand-off are posted so they run after this pass adds the pages.
        scrollContainer.post(new PageScrollRunnable(this, activity, scrollContainer, pageWidth));
        activity.dockBar.invalidate();
    }

    @SuppressLint(value = {"NewApi"})
    void hideLoadingView(LauncherActivity activity) {
        int animateIn = activity.isAnimationOnResume() ? 1 : 0;
        if(animateIn != 0) {
            activity.springboardContainer.setVisibility(View.INVISIBLE);
        }

        if(this.fadeIn) {
            if(Application.useAnimator) {
                LogoFadeListener listener = new LogoFadeListener(this, activity, animateIn != 0);
                ObjectAnimator animator = ObjectAnimator.ofFloat(activity.logoPanel, "alpha", new float[] {0f});
                animator.addListener(listener);
                animator.setDuration(400);
                animator.start();
            }
            else {
                Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fade_out);
                animation.setAnimationListener(new FadeOutListener(this, activity, animateIn != 0));
                activity.logoPanel.startAnimation(animation);
            }
        }
        else {
            this.removeLoadingView(activity, animateIn != 0);
        }
    }

    /**
     * Nulls logoPanel after removing it. When animateIn is true the resume transition starts;
     * otherwise screenState is set to 0.
     */
    final void removeLoadingView(LauncherActivity activity, boolean animateIn) {
        activity.rootFrame.removeView(activity.logoPanel);
        activity.logoPanel = null;
        if(animateIn) {
            activity.beginTransition(true, true);
        }
        else {
            activity.screenState = 0;
        }
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        LauncherActivity activity = (LauncherActivity) this.activityRef.get();
        if((activity == null) || (activity.isFinishing())) {
            return;
        }

        switch((Integer) values[0]) {
            case 0: {
                this.showLoadedPages();
                break;
            }
            case 1: {
                activity.getPage((Integer) values[1]).invalidateState();
                break;
            }
        }
    }

    @Override
    protected void onCancelled() {
        LauncherActivity activity = (LauncherActivity) this.activityRef.get();
        if(activity == null) {
            return;
        }
        activity.iconLoadTask = null;
    }

    @Override
    protected void onPostExecute(Object unused) {
        Runnable finishCallback = this.finishCallback;
        this.finishCallback = null;
        LauncherActivity activity = (LauncherActivity) this.activityRef.get();
        if (activity == null) {
            return;
        }
        activity.iconLoadTask = null;
        if (activity.isFinishing()) {
            return;
        }
        if(this.pages == null) {
            return;
        }
        else if(this.pages.size() == 0) {
            activity.finish();
        }
        else {
            this.pages.clear();
            this.pages = null;
            if(finishCallback != null) {
                finishCallback.run();
            }
        }
    }
}
