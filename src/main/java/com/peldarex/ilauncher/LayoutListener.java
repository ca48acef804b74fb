package com.peldarex.ilauncher;

import android.view.ViewTreeObserver;

/**
 * Runs the callback once, on the dock bar's next global layout.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final LauncherActivity activity;
    private final Runnable callback;

    LayoutListener(LauncherActivity activity, Runnable callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first, so the callback runs only once even if it triggers another layout.
        activity.dockBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        callback.run();
    }
}
