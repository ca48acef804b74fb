/*
 * Keeps the launcher's dock, pages and database in step with package removals, additions and
 * changes. onReceive takes the package name from the text after the first colon of the intent
 * data. While an IconLoadTask is set and the queue still exists, events are stored as
 * PendingPackageEvent objects, which IconLoadTask.showLoadedPages replays through
 * flushPendingEvents. After that the queue is null and events are handled at once. Added packages
 * go to updatePackage with updateOnly false, changed ones with true, and removed ones to
 * removePackage. Only events handled at once are followed by refreshAllPages.
 */
package com.peldarex.ilauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class PackageChangeReceiver extends BroadcastReceiver {
    final LauncherActivity activity;
    /**
     * Set to null by flushPendingEvents; from then on onReceive never queues again.
     */
    private Vector pendingEvents = new Vector();

    PackageChangeReceiver(LauncherActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Looks up the package's launchable activities. When adding, each activity not yet in the
     * database tries its saved location (a folder in the dock, a folder on a page, a dock slot, a
     * page slot), then the first page with room, then a new page, and its icon and title are
     * cached. When updating, existing icons are replaced in place.
     */
    final void updatePackage(String pkgname, boolean updateOnly) {
        PackageManager packageManager = this.activity.getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.setPackage(pkgname);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activities = packageManager.queryIntentActivities(launcherIntent, 0);
        if(!updateOnly) {
            // Declared outside the loop, so each later activity resumes the fallback scan at the
            // page the previous one used.
            int pageIndex = 2;
            for(ResolveInfo info : activities) {
                String clsName = info.activityInfo.name;
                // Activities already stored are skipped, which keeps a repeated add event from
                // duplicating icons.
                if(this.activity.database.hasApplication(pkgname, clsName)) {
                    continue;
                }

                ItemInfo item = this.activity.createItem(info, packageManager, true);
                // In edit mode the new item gets its extra from DragViewFactory before it is
                // placed.
                if(this.activity.editMode.isActive()) {
                    item.extra = DragViewFactory.create(this.activity.settings, item);
                }

                int placed = 0;
                ItemLocation savedLocation = this.activity.database.getLocationInfo(item);
                if(savedLocation != null) {
                    // saved inside a folder
                    if(savedLocation.folder >= 0) {
                        // A folder in the dock is tried before folders on pages;
                        // restoreApplication runs only after a successful insert.
                        FolderInfo dockFolder = this.activity.dockBar.findFolderById(savedLocation.folder);
                        if((dockFolder != null) && (dockFolder.getItemCount() < FolderInfo.maxItems)) {
                            placed = 1;
                            dockFolder.insertItem(savedLocation.location, item);
                            dockFolder.createPreview(this.activity.settings, this.activity.iconFactory, this.activity.database);
                            if(dockFolder.extra != null) {
                                dockFolder.extra.update(this.activity.dockBar.iconDrawer);
                            }
                            // When screenState is 4, the current page is invalidated instead of
                            // the dock.
                            if(this.activity.screenState == 4) {
                                this.activity.getCurrentItemPage().invalidateState();
                            }
                            else {
                                this.activity.dockBar.invalidate();
                            }

                            this.activity.database.restoreApplication(item);
                        }

                        if(placed == 0) {
                            int pageCount = this.activity.getAppPageCount();
                            // Pages 1 to getAppPageCount are searched; the search stops at the
                            // first folder with this id that is already full.
                            for(int page = 1; page <= pageCount; page++) {
                                ItemPage itemPage = this.activity.getPage(page);
                                FolderInfo pageFolder = itemPage.getFolderById(savedLocation.folder);
                                if(pageFolder != null) {
                                    if(pageFolder.getItemCount() >= FolderInfo.maxItems) {
                                        break;
                                    }

                                    placed = 1;
                                    pageFolder.insertItem(savedLocation.location, item);
                                    pageFolder.createPreview(this.activity.settings, this.activity.iconFactory, this.activity.database);
                                    if(pageFolder.extra != null) {
                                        pageFolder.extra.update(this.activity.drawParams);
                                    }
                                    itemPage.invalidateState();
                                    this.activity.database.restoreApplication(item);
                                }
                            }
                        }
                    } else if(savedLocation.location >= 0) {
                        // Same encoding as the loader: page 0 is the dock, and the remainder gives
                        // the slot.
                        int page = savedLocation.location / LayoutConstants.pageCellCount;
                        if(page == 0) {
                            int slot = savedLocation.location % LayoutConstants.pageCellCount;
                            // The dock needs a free place and a slot below hotseatCount. A slot
                            // past the current count appends instead, so with 2 icons a saved slot
                            // 3 becomes position 2.
                            if((this.activity.dockBar.getCount() < LayoutConstants.hotseatCount) && (slot < LayoutConstants.hotseatCount)) {
                                if(this.activity.dockBar.getCount() > slot) {
                                    this.activity.dockBar.insertIconAt(slot, item);
                                }
                                else {
                                    this.activity.dockBar.addIcon(item);
                                }

                                this.activity.database.restoreApplication(item);
                                placed = 1;
                            }
                        }
                        else if((page >= 1) && (page <= this.activity.getAppPageCount())) {
                            ItemPage itemPage = this.activity.getPage(page);
                            int slot = savedLocation.location % LayoutConstants.pageCellCount;
                            // Same rule on a page: insert at the saved slot if it lies within the
                            // current icons, otherwise append.
                            if(itemPage.getCount() < LayoutConstants.pageCellCount) {
                                if(itemPage.getCount() > slot) {
                                    itemPage.insertIconAt(slot, item);
                                }
                                else {
                                    itemPage.addIcon(item);
                                }

                                placed = 1;
                                this.activity.database.restoreApplication(item);
                            }
                        }
                    }
                }

                if(placed == 0) {
                    // The bound childCount - 1 keeps the last child of pagesLayout out of the
                    // scan.
                    for(; pageIndex < this.activity.pagesLayout.getChildCount() - 1; pageIndex++) {
                        ItemPage itemPage = (ItemPage)this.activity.pagesLayout.getChildAt(pageIndex);
                        if((itemPage != null) && (itemPage.getCount() < LayoutConstants.pageCellCount)) {
                            itemPage.addIcon(item);
                            placed = 1;
                            break;
                        }
                    }
                }

                if(placed == 0) {
                    // Every page was full, so a new page is added and the page indicator
                    // refreshed.
                    this.activity.addNewPage().addIcon(item);
                    this.activity.updatePageIndicator();
                }

                // Icon and title are cached with the installed version, whichever placement path
                // succeeded.
                this.activity.database.updateIconCached(pkgname, clsName, item.getIconBitmap(), item.versionCode);
                this.activity.database.updateTitle(pkgname, clsName, item.title.toString(), item.versionCode);
            }
            return;
        }

        // Replacement scans pages from child 1 for each activity.
        int pageIndex = 1;
        for(ResolveInfo info : activities) {
            ItemInfo item = this.activity.createItem(info, packageManager, true);
            if(this.activity.editMode.isActive()) {
                // In edit mode the replacement item gets a ShakingIcon extra.
                item.extra = new ShakingIcon(this.activity.settings, item);
            }

            // The dock is tried first, then pages from child 1; only the first match is replaced,
            // and the database is updated only when something was replaced.
            boolean replaced = this.activity.dockBar.replaceIcon(item);
            if(!replaced) {
                for(pageIndex = 1; pageIndex < this.activity.pagesLayout.getChildCount() - 1; pageIndex++) {
                    ItemPage itemPage = (ItemPage)this.activity.pagesLayout.getChildAt(pageIndex);
                    if((itemPage != null) && (itemPage.replaceIcon(item))) {
                        replaced = true;
                        break;
                    }
                }
            }

            if(replaced) {
                String clsName = info.activityInfo.name;
                this.activity.database.updateIconCached(pkgname, clsName, item.getIconBitmap(), item.versionCode);
                this.activity.database.updateTitle(pkgname, clsName, item.title.toString(), item.versionCode);
            }
        }
    }

    /**
     * Database rows are removed first. If the dragged item belongs to the package, only its
     * bitmaps are released and detached. Otherwise, when the dock does not report a removal, each
     * page is searched, and at most one trailing empty page is removed per call.
     */
    private void removePackage(String packageName) {
        this.activity.database.removeApplication(packageName);
        if(this.activity.dragController.hasItem() && this.activity.dragController.matchesName(packageName)) {
            ItemInfo dragItem = this.activity.dragController.getDragItem();
            if(dragItem.icon != null) {
                this.activity.iconBitmapCache.release(dragItem.icon);
            }
            dragItem.clearBitmaps();
            this.activity.drawParams.detachFrom(dragItem);
        }
        else if(!this.activity.dockBar.removePackage(packageName, this.activity.database)) {
            int pageIndex = 1;
            while(pageIndex < this.activity.pagesLayout.getChildCount() - 1) {
                ItemPage page = this.activity.getPage(pageIndex);
                // When a page that lost icons is the pendingPageIndex page, its selection is
                // cleared and the index reset to -1.
                if(page.removeMatching(packageName, pageIndex, this.activity.database) && this.activity.pendingPageIndex == pageIndex) {
                    page.clearSelection();
                    this.activity.pendingPageIndex = -1;
                }

                ++pageIndex;
            }

            if(this.activity.pagesLayout.getChildCount() > 3) {
                ItemPage lastPage = this.activity.getPage(this.activity.pagesLayout.getChildCount() - 2);
                if(lastPage.getCount() == 0) {
                    lastPage.refresh();
                    this.activity.pagesLayout.removeViewAt(this.activity.pagesLayout.getChildCount() - 2);
                }
            }
        }
    }

    /**
     * Replays queued events in arrival order through the same handlers as onReceive, then disables
     * queueing.
     */
    public void flushPendingEvents() {
        Iterator pendingEventsItr = this.pendingEvents.iterator();
        while(pendingEventsItr.hasNext()) {
            PendingPackageEvent nextEvent = (PendingPackageEvent)pendingEventsItr.next();
            String evtAction = nextEvent.action;
            if(evtAction.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                removePackage(nextEvent.packageName);
            }
            else if(evtAction.equals(Intent.ACTION_PACKAGE_ADDED)) {
                updatePackage(nextEvent.packageName, false);
            }
            else if(evtAction.equals(Intent.ACTION_PACKAGE_CHANGED)) {
                updatePackage(nextEvent.packageName, true);
            }
        }

        this.pendingEvents = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For data "package:com.example.app" this gives "com.example.app"; with no colon, indexOf
        // returns -1 and the whole string is kept.
        String intentUriStr = intent.getData().toString();
        String packageName = intentUriStr.substring(intentUriStr.indexOf(':') + 1);
        String action = intent.getAction();

        // while the icons are still loading, package events are queued and handled afterwards
        if((this.activity.iconLoadTask != null) && (this.pendingEvents != null)) {
            PendingPackageEvent event = new PendingPackageEvent(this);
            event.packageName = packageName;
            event.action = action;
            this.pendingEvents.add(event);
        }
        else {
            if(action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                this.removePackage(packageName);
            }
            else if(action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                this.updatePackage(packageName, false);
            }
            else if(action.equals(Intent.ACTION_PACKAGE_CHANGED)) {
                this.updatePackage(packageName, true);
            }

            // Every event handled immediately ends with a full refresh of all pages.
            this.activity.refreshAllPages();
        }
    }
}
