/*
 * Keeps the load task, the launcher and the animateIn flag from construction until the fade ends,
 * then hands the launcher and the flag to the task's removeLoadingView; start and repeat are
 * ignored.
 */
package com.peldarex.ilauncher;

import android.view.animation.Animation;

/**
 * Removes the loading view when the logo fade-out animation ends; the Animation twin of
 * LogoFadeListener.
 */
class FadeOutListener implements Animation.AnimationListener {
    private final LauncherActivity activity;
    private final boolean animateIn;
    final IconLoadTask task;

    FadeOutListener(IconLoadTask task, LauncherActivity activity, boolean animateIn) {
        super();
        this.task = task;
        this.activity = activity;
        this.animateIn = animateIn;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // animateIn is passed on unchanged; removeLoadingView decides what it selects.
        task.removeLoadingView(this.activity, this.animateIn);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
