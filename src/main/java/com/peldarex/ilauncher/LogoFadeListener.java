/*
 * Listens to the logo-panel fade started by IconLoadTask.hideLoadingView; only the end callback
 * acts, removing the loading view and passing folderOpen as removeLoadingView's animateIn flag.
 */
package com.peldarex.ilauncher;

import android.animation.Animator;

class LogoFadeListener implements Animator.AnimatorListener {
    private final LauncherActivity activity;
    private final boolean folderOpen;
    final IconLoadTask task;

    LogoFadeListener(IconLoadTask task, LauncherActivity activity, boolean folderOpen) {
        super();
        this.task = task;
        this.activity = activity;
        this.folderOpen = folderOpen;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        task.removeLoadingView(this.activity, this.folderOpen);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
}
