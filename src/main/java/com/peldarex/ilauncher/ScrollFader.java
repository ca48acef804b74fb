package com.peldarex.ilauncher;

import android.view.ViewTreeObserver;

/**
 * Scroll listener that, while scrolling within the first page width, fades either the
 * search views or the first page, and updates the app container's dim alpha.
 */
class ScrollFader implements ViewTreeObserver.OnScrollChangedListener {
    final LauncherActivity activity;

    ScrollFader(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChanged() {
        int scrollX = activity.scrollContainer.getScrollX();
        // Only the first page width, from the search page to page 1, drives the fade.
        if (scrollX < activity.pageWidth) {
            if (activity.editMode.isActive()) {
                // In edit mode, scrolling back is blocked.
                if (activity.controller.searchPageEnabled)
                    activity.scrollContainer.scrollTo(activity.pageWidth, 0);
            } else if (activity.controller.searchPageEnabled) {
                // 0 at the search page and close to 1 near page 1.
                float ratio = (float) scrollX / activity.pageWidth;
                if (activity.searchFocused) {
                    // Arriving on the search page reports scrollX 0 after search mode began; the
                    // bar keeps its focus until the pages move off it.
                    if (scrollX > 0) {
                        activity.searchBar.dismissKeyboard();
                        activity.searchBar.setFocusable(false);
                    }
                    int alpha = (int) ((1.0f - ratio) * 255.0f);
                    activity.searchBar.setAlpha(alpha);
                    activity.searchList.setAlpha(alpha);
                    ItemPage p = activity.getPage(1);
                    if (p != null)
                        p.setOpacity(255);
                } else {
                    activity.searchBar.setAlpha(255);
                    activity.searchList.setAlpha(255);
                    ItemPage p = activity.getPage(1);
                    if (p != null)
                        p.setOpacity((int) (ratio * 255.0f));
                }
                // The dim goes from 127 at scrollX 0 down to 0 at one page width.
                int bgAlpha = (int) ((0.5f - ratio / 2.0f) * 255.0f);
                if (activity.wallpaperController.setAlpha(bgAlpha))
                    activity.dockBar.invalidate();
            }
        } else if (scrollX < activity.pageWidth * 2) {
            ItemPage p = activity.getPage(1);
            if (p != null && p.getOpacity() != 255) {
                p.setOpacity(255);
                if (activity.wallpaperController.setAlpha(0))
                    activity.dockBar.invalidate();
            }
        }
    }
}
