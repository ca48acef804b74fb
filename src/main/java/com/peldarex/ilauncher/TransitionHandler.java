/*
 * Panel state callbacks for a page transition. Begin sets state 2 and adds a spare page. End trims
 * trailing empty pages, drops a dragged item, pauses every page and reloads the current page's
 * neighbours, then sets state 3. The wallpaper fades in on begin and out on end.
 */
package com.peldarex.ilauncher;

/**
 * Panel state callbacks: begin prepares the pages for the transition, end drops empty
 * trailing pages and restores the rest, tick reports whether scrolling rests on a page boundary.
 */
class TransitionHandler extends PanelState {
    final LauncherActivity activity;

    TransitionHandler(LauncherActivity activity) {
        this.activity = activity;
    }

	@Override
	public void end() {
        int pages = activity.getAppPageCount();
        // Walks back from the last page and stops at the first non-empty one, never removing page
        // 1. With four pages where 3 and 4 are empty, pages 4 and 3 go. The view index removed
        // equals the page number.
        while (pages > 1) {
            ItemPage page = activity.getPage(pages);
            if (page.getCount() > 0)
                break;
            page.refresh();
            activity.pagesLayout.removeViewAt(pages);
            pages--;
        }
        activity.returnToHome(true);
        if (activity.dragController.hasItem()) {
            activity.controller.dropDraggedItem(false);
        }
        // Counted again because the loop above may have removed pages.
        int currentPages = activity.getAppPageCount();
        activity.dockBar.refresh();
        for (int p = 1; p <= currentPages; p++) {
            activity.getPage(p).pause();
        }
        int col = activity.getCurrentPageIndex();
        // Neighbours are loaded only when the current index is still within the remaining pages.
        if (col <= currentPages) {
            if (col > 1)
                activity.getPage(col - 1).ensureLoaded();
            if (col < currentPages)
                activity.getPage(col + 1).ensureLoaded();
            activity.getPage(col).removeNullIcons();
        }
        activity.updatePageIndicator();
        activity.refreshAllPages();
        setState(3);
        activity.wallpaperController.startFadeOut();
    }

    @Override
    public void begin() {
        setState(2);
        activity.addNewPage();
        activity.dockBar.refreshIconDrawers();
        // Covers pages 1 through childCount − 2, so the last child is not rebuilt.
        for (int p = 1; p < activity.pagesLayout.getChildCount() - 1; p++) {
            activity.getPage(p).rebuildFolder();
        }
        if (activity.screenState != 4) {
            activity.adjustAdjacentPages();
        }
        activity.updatePageIndicator();
        activity.wallpaperController.startFadeIn();
    }

    @Override
    public boolean tick() {
        int current = activity.scrollContainer.getScrollX();
        // With pageWidth 480, 960 returns true, while 0 (below one page) and 500 (between pages)
        // return false.
        return current >= activity.pageWidth && current % activity.pageWidth == 0;
    }
}
