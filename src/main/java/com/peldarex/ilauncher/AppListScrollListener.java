/*
 * Forwards the end of list scrolling to ActivityAppManagement; only the idle scroll state calls
 * onScrollIdle, and position updates are ignored.
 */
package com.peldarex.ilauncher;

import android.widget.AbsListView;

class AppListScrollListener implements AbsListView.OnScrollListener {

	final ActivityAppManagement manager;
	
	AppListScrollListener(ActivityAppManagement manager) {
		this.manager = manager;
	}
	
	@Override
	public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
        	manager.onScrollIdle();
        }
    }

}
