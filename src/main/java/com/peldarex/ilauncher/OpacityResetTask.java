package com.peldarex.ilauncher;

/**
 * Clears the search flag, turns off intense mode on the scroll container and restores
 * full opacity of the first page before running the callback.
 */
class OpacityResetTask implements Runnable {
    final LauncherActivity activity;
    private final Runnable callback;

    OpacityResetTask(LauncherActivity activity, Runnable callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        activity.searchFocused = false;
        activity.scrollContainer.setStrictHorizontalScroll(false);
        // Page 1 may be missing, so it is null-checked.
        ItemPage firstPage = activity.getPage(1);
        if (firstPage != null)
            firstPage.setOpacity(255);
        if (callback != null)
            callback.run();
    }
}
