/*
 * Re-lays out the pager after an orientation change. It first checks the root frame's aspect and,
 * until that matches the orientation in settings, reposts itself to the activity handler. Once
 * they match, it settles folder and edit-mode state, clears the drawable cache and stops any
 * fling. It then scrolls to the requested page, resizes every child of the pages layout to
 * pageWidth and reconfigures the icon bitmap cache.
 */
package com.peldarex.ilauncher;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Waits until the root frame matches the configured orientation, then resizes every page
 * to the page width and scrolls back to the given page; reposts itself until then.
 */
class OrientationRelayout implements Runnable {
    final LauncherActivity activity;
    private final int page;

    OrientationRelayout(LauncherActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void run() {
        int height = activity.rootFrame.getHeight();
        int width = activity.rootFrame.getWidth();
        // Equal height and width counts as landscape.
        boolean isPortrait = height > width;
        if (activity.settings.isPortrait == isPortrait) {
            if (activity.screenState == 4) {
                activity.controller.closeOpenFolder(true, false);
            }
            if (activity.editMode.isActive()) {
                activity.dockBar.refreshReflection();
                int count = activity.getAppPageCount();
                for (int i = 1; i <= count; i++) {
                    ItemPage p = activity.getPage(i);
                    if (p != null)
                        p.flushAndPrepare();
                }
            }
            activity.onLayoutReady();
            activity.drawableCache.clearCache();
            if (activity.activeFling != null) {
                activity.activeFling.cancel();
            }
            // The posted ScrollToPageTask scrolls again once this run has returned, after the
            // width changes below have been queued.
            activity.scrollContainer.scrollTo(page * activity.pageWidth, 0);
            activity.scrollContainer.post(new ScrollToPageTask(this, page));
            // Every child gets the new width, but only ItemPage children recycle their cache, and
            // only while the bitmap cache is enabled.
            for (int i = 0; i < activity.pagesLayout.getChildCount(); i++) {
                View child = activity.pagesLayout.getChildAt(i);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                lp.width = activity.pageWidth;
                child.setLayoutParams(lp);
                if (child instanceof ItemPage) {
                    ItemPage p = (ItemPage) child;
                    if (!activity.settings.bitmapCacheDisabled)
                        p.recycleCache();
                }
            }
            if (!activity.settings.bitmapCacheDisabled) {
                // Cache bitmaps take the sizes settings report for the new layout.
                activity.iconBitmapCache.configure(activity.settings.getCacheBitmapWidth(), activity.settings.getCacheBitmapHeight(), Bitmap.Config.ARGB_8888);
            }
        } else {
            // Reposts have no limit; the check repeats on each handler turn until the dimensions
            // match.
            activity.handler.post(this);
        }
    }
}
