/*
 * Hands a copy of a page's icons to page.prepareIcons in the background and passes itself as the
 * PaintTextProvider. That provider returns a count paint created from the page's resources on the
 * constructing thread. On completion it drops the paint and clears page.loadTask while that still
 * points at this task.
 */
package com.peldarex.ilauncher;

import android.graphics.Paint;
import android.os.AsyncTask;

import net.norteza.graphics.util.PaintTextProvider;

import java.lang.ref.WeakReference;
import java.util.Vector;

class RenderTask extends AsyncTask<Object, Object, Object> implements PaintTextProvider {
	private WeakReference ownerRef;
	private Vector itemsCopy;
	private Paint textPaint;

	public RenderTask(ItemPage page) {
		ownerRef = new WeakReference(page);
		itemsCopy = (Vector)page.icons.clone();
		textPaint = page.resources.createCountPaint();
	}

	@Override
	protected Object doInBackground(Object... unused) {
		ItemPage page = (ItemPage)ownerRef.get();
		if (page != null) {
			page.finishImageTask(false);

			try {
				page.prepareIcons(itemsCopy, this);
			} catch (OutOfMemoryError ex) {
				// Marks the page dirty and posts an invalidate, so a later redraw follows a failed
				// preparation.
				page.dirty = true;
				page.postInvalidate();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object unused) {
		ItemPage page = (ItemPage)ownerRef.get();
		if (page != null) {
			this.textPaint = null;
			if (page.loadTask == this) {
				page.loadTask = null;
			}
		}
	}

	@Override
	public Paint getTextPaint() {
		return textPaint;
	}
}
