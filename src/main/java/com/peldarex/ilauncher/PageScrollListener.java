/*
 * Scroll listener that reacts only when the integer page under scrollX changes. It keeps the page
 * before the current one loaded and recycles pages further away. The one-element lastPage array,
 * shared with the caller, remembers the last page seen.
 */
package com.peldarex.ilauncher;

class PageScrollListener implements ScrollListener {
    final LauncherActivity activity;
    private final int[] lastPage;

    PageScrollListener(LauncherActivity activity, int[] lastPage) {
        this.activity = activity;
        this.lastPage = lastPage;
    }

    @Override
    public void onScroll(int scrollX) {
        // Example: pageWidth 480, scrollX 1000 gives page 2, so page 1 loads, page 4 recycles if
        // below childCount − 1, and page 0 recycles if it exists.
        int page = scrollX / activity.pageWidth;
        if (page != lastPage[0]) {
            int prevPage = page - 1;
            int nextPage = page + 2;
            int totalPages = activity.pagesLayout.getChildCount() - 1;
            if (nextPage < totalPages) {
                activity.getPage(nextPage).recycleCache();
            }
            if (prevPage > 0) {
                activity.getPage(prevPage).ensureLoaded();
            }
            ItemPage p = activity.getPage(prevPage - 1);
            if (p != null) {
                p.recycleCache();
            }
            lastPage[0] = page;
        }
    }
}
