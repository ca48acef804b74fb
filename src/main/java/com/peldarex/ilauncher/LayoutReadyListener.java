/*
 * One-shot layout listener: on the first layout of the pages it unregisters itself, tells the
 * activity the layout is ready, sizes the icon bitmap cache, creates the draw parameters, adds the
 * search page and starts icon loading.
 */
package com.peldarex.ilauncher;

import android.graphics.Bitmap;
import android.view.ViewTreeObserver;

class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final LauncherActivity activity;
	
	public int pageIndex;
	
	LayoutReadyListener(LauncherActivity launcher)
	{
		activity = launcher;
		pageIndex = -1;
	}
	
	@Override
	public void onGlobalLayout()
	{
		activity.pagesLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		activity.onLayoutReady();
		
		if (activity.settings.hasHalfSlotSpacing)
		{
			activity.iconBitmapCache.configure(activity.settings.getInnerWidth(), activity.settings.getTotalHeight(), Bitmap.Config.ARGB_8888);
		}
		else
		{
			activity.iconBitmapCache.configure(activity.settings.getContentWidth(), activity.settings.getContentHeight(), Bitmap.Config.ARGB_8888);
		}
		activity.drawParams = new DrawParams(activity.rendererPool,
				activity.settings, activity.drawableCache,
				activity.drawableCache.getDefaultPaint(), 1);
		
		activity.addSearchPage();
		
		
		// A pageIndex of 0 or less, such as the initial -1, passes true and defaults to page 1; a
		// pageIndex of 3 passes false and page 3.
		activity.iconLoadTask = new IconLoadTask(activity, pageIndex <= 0);
		activity.iconLoadTask.defaultPage =
				pageIndex > 0 ? pageIndex : 1;
		activity.iconLoadTask.execute();
	}
}
