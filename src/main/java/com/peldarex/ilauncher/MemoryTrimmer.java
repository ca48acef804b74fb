/*
 * Frees launcher memory in steps that grow with the trim level: closing an open folder, recycling
 * and releasing page caches, clearing the search bar and the wallpaper, then requesting garbage
 * collection. The activity is held through a WeakReference, and nothing is done once it is gone or
 * finishing.
 */
package com.peldarex.ilauncher;

import android.content.ComponentCallbacks2;

import java.lang.ref.WeakReference;

class MemoryTrimmer {
	private WeakReference activityRef;

	public MemoryTrimmer(LauncherActivity launcherActivity) {
		activityRef = new WeakReference(launcherActivity);
	}

	public void trimToLevel(int level) {
		LauncherActivity activity = ((LauncherActivity) activityRef.get());
		if ((activity == null) || (activity.isFinishing()))
			return;
		int offset = activity.scrollContainer.getScrollX();

		if ((level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) && (activity.stopped) &&
				(activity.screenState == 4)) {
			activity.controller.closeOpenFolder(true, false);
		}
		// Integer.MAX_VALUE is above every framework trim level, so these steps run only when that
		// exact value is passed.
		if ((level >= Integer.MAX_VALUE) && (activity.stopped)) {
			activity.dockBar.updateIconStates();		}
		if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
			for (int i = 1; i < activity.pagesLayout
					.getChildCount() - 1; i++) {
				ItemPage page = activity.getPage(i);
				// A page is offscreen when its span misses the visible window [scrollX, scrollX +
				// pageWidth); e.g. with width 480 and scrollX 960, page 2 is visible while pages 1
				// and 3 are offscreen.
				int pageOffset = i * activity.pageWidth;
				int offscreen = ((pageOffset + activity.pageWidth <= offset) ||
						(pageOffset >= offset + activity.pageWidth)) ? 1 : 0;
				if ((activity.stopped) ||
						(activity.editMode
								.isActive()) || (
								(offscreen != 0)))
					page.recycleCache();

				if ((activity.stopped) ||
						(!activity.editMode
								.isActive()) || (offscreen != 0))
					page.flushAndPrepare();

				if (level >= Integer.MAX_VALUE) {
					if ((activity.stopped) || (offscreen != 0)) {
						page.release();
					}
				} else if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
					// At TRIM_MEMORY_COMPLETE only pages beyond the direct neighbours are
					// released; with scrollX 960 and width 480, page 4 goes and pages 1 to 3 stay.
					int farOffscreen = ((pageOffset + activity.pageWidth <= offset -
							activity.pageWidth * 1) ||
							(pageOffset >= offset + activity.pageWidth * 2)) ? 1 : 0;
					if ((farOffscreen != 0))
						page.release();
				}
			}
		}
		if ((level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) && ((activity.stopped) ||
				(offset >= activity.pageWidth)) &&
				(activity.searchBar != null)) {
			activity.searchBar.setFocusable(false);
			activity.searchBar.setText("");
		}

		if ((level >= Integer.MAX_VALUE) && (activity.stopped)) {
			activity.wallpaperController.clearWallpaper();
		}
		System.gc();
		System.runFinalization();
	}
}
