/*
 * Runnable that ends the resume animation when screenState is 2 or closes the open folder when it
 * is 4. It then sets the state to 5 and hides the springboard container.
 */
package com.peldarex.ilauncher;

import android.view.View;

class ScrollFadeTask implements Runnable {
    final LauncherActivity activity;

    ScrollFadeTask(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.screenState == 2) {
            activity.resumeAnimation.finish();
        } else if (activity.screenState == 4) {
            activity.controller.closeOpenFolder(true, false);
        }
        activity.screenState = 5;
        activity.springboardContainer.setVisibility(View.GONE);
    }
}
