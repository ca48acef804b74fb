/*
 * Requests the missing icon for each item of a page's icon list, in order, in the background. It
 * stops early once cancelled is set; the volatile field makes a write from another thread visible
 * to the loop. On completion it clears page.imageTask, but only while that still points at this
 * task.
 */
package com.peldarex.ilauncher;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

public class PreloadTask extends AsyncTask<Object, Object, Object> {
	public volatile boolean cancelled = false;
	private WeakReference ownerRef;
	private List itemsCopy;

	public PreloadTask(ItemPage page) {
		ownerRef = new WeakReference(page);
		// The copy fixes the list at construction, so later page changes do not affect the loop.
		itemsCopy = (Vector)page.icons.clone();
	}

	@Override
	protected Object doInBackground(Object... unused) {
		ItemPage page = (ItemPage)ownerRef.get();
		if (page != null) {
			int count = itemsCopy.size();
			ItemInfo item;

			for (int i = 0; i < count; i++) {
				if (cancelled)
					break;

				if ((item = (ItemInfo)itemsCopy.get(i)) != null) {
					item.requestIconIfMissing(page.iconFactory);
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object unused) {
		detach();
	}

	public synchronized void detach() {
		ItemPage page = (ItemPage)ownerRef.get();
		if (page != null && page.imageTask == this) {
			page.imageTask = null;
		}
	}
}
