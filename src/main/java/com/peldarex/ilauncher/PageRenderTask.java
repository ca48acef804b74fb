/*
 * Readies a page's items in the background: each item gets a missing-icon request, and an item
 * whose extra is a ShakingIcon gets both side bitmaps prepared against the shared DrawParams. It
 * works on a copy of the page's icons taken at construction and holds the page only weakly.
 * Columns run left to right when forward is set, otherwise right to left, with rows top to bottom
 * in each column. onPostExecute runs onFinished, then detaches from the page.
 */
package com.peldarex.ilauncher;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.Vector;

// 페이지의 아이콘과 양옆 Bitmap을 백그라운드에서 미리 준비한다.
class PageRenderTask extends AsyncTask<Void, Object, Void> {
	/**
	 * Checked only by the row loop, so after cancel the column loop runs on without touching
	 * items.
	 */
	public boolean cancelled = false;
	public Runnable onFinished;

	private Vector itemsCopy;
	private DrawParams drawTarget;
	private WeakReference ownerRef;
	private boolean forward;

	public PageRenderTask(ItemPage page, DrawParams params, boolean forward) {
		ownerRef = new WeakReference(page);
		itemsCopy = (Vector)page.icons.clone();
		drawTarget = params;
		this.forward = forward;
	}

	@Override
	protected Void doInBackground(Void... unused) {
		return renderPages(unused);
	}

	protected Void renderPages(Void... unused) {
		ItemPage page = (ItemPage)ownerRef.get();
		if (page != null) {
			page.finishImageTask(false);
			int index, pos;

			try {
				for (int x = 0; x < LayoutConstants.columnCount; x++) {
					index = forward ? x : LayoutConstants.columnCount - 1 - x;
					for (int y = 0; y < LayoutConstants.rowCount && !cancelled; y++) {
						// Row-major index: with 4 columns, row 2 of column 1 is 4 * 2 + 1 = 9.
						// Every lower row is further past the end, so the column stops.
						pos = LayoutConstants.columnCount * y + index;
						if (pos >= itemsCopy.size())
							break;

						ItemInfo item = (ItemInfo)itemsCopy.get(pos);
						if (item != null) {
							item.requestIconIfMissing(page.iconFactory);
							if (item.extra != null && item.extra instanceof ShakingIcon) {
								ShakingIcon icon = (ShakingIcon)item.extra;
								icon.prepareSideBitmap(drawTarget, true);
								icon.prepareSideBitmap(drawTarget, false);
							}
						}
					}
				}
			} catch (OutOfMemoryError ex) {
				// pass
			}
			
			drawTarget.clearReferences();
			drawTarget = null;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void unused) {
		onRenderDone(unused);
	}

	protected void onRenderDone(Void unused) {
		if (onFinished != null) {
			onFinished.run();
		}

		detach();
	}

	public void detach() {
		onFinished = null;
		ItemPage page = (ItemPage)ownerRef.get();
		// Clears page.backgroundTask only while it still points at this task, so a newer task
		// stays registered.
		if (page != null && page.backgroundTask == this) {
			page.backgroundTask = null;
		}
	}
}
