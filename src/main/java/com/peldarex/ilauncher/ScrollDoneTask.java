/*
 * Completion step for ScrollCheckTask's animation. It preloads neighbouring pages if asked,
 * finishes the animation, shows the springboard container and sets screenState to 0.
 */
package com.peldarex.ilauncher;

import android.view.View;

class ScrollDoneTask implements Runnable {
    final ScrollCheckTask parent;
    private final boolean refresh;

    ScrollDoneTask(ScrollCheckTask parent, boolean refresh) {
        this.parent = parent;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        if (refresh)
            parent.activity.preloadNeighborPages();
        parent.activity.resumeAnimation.finish();
        parent.activity.springboardContainer.setVisibility(View.VISIBLE);
        parent.activity.screenState = 0;
    }
}
