/*
 * Posted by IconLoadTask.showLoadedPages so it runs after the pages are laid out. With no app
 * pages the activity finishes. Otherwise it scrolls to defaultPage * pageWidth (page 2 at width
 * 480 gives x 960), shows the view, updates the indicator and hides the loading view.
 */
package com.peldarex.ilauncher;

import android.view.View;

class PageScrollRunnable implements Runnable {
    private final LauncherActivity activity;
    private final PageScrollView scrollView;
    private final int pageWidth;
    final IconLoadTask task;

    PageScrollRunnable(IconLoadTask task, LauncherActivity activity, PageScrollView scrollView, int pageWidth) {
        super();
        this.task = task;
        this.activity = activity;
        this.scrollView = scrollView;
        this.pageWidth = pageWidth;
    }

    @Override
    public void run() {
        if(this.activity.getAppPageCount() <= 0) {
            this.activity.finish();
        }
        else {
            this.scrollView.scrollTo(this.task.defaultPage * this.pageWidth, 0);
            this.scrollView.setVisibility(View.VISIBLE);
            this.activity.updatePageIndicator();
            this.task.hideLoadingView(this.activity);
        }
    }
}
