/*
 * Keeps the layout's row views in step with its adapter, using the owner's itemViews map from
 * adapter item to row view. onChanged rebuilds every row in adapter order, passing each item's old
 * view back to the adapter for reuse. It then swaps in a fresh map and drops leftover trailing
 * children. onInvalidated leaves the rows in place and swaps only those for which the adapter
 * returns a different view. Both read owner.adapter, which setAdapter assigns before it registers
 * this observer.
 */
package iOS.widget;

import android.database.DataSetObserver;
import android.view.View;

import iOS.util.ViewUtil;

import java.util.HashMap;

class AdapterDataObserver extends DataSetObserver {
	final AdapterListLayout owner;

	AdapterDataObserver(AdapterListLayout adapterListLayout) {
		this.owner = adapterListLayout;
	}

	@Override
	public void onChanged() {
		// A fresh map, so items no longer in the adapter drop out of itemViews when it replaces
		// the old one.
		HashMap<Object, View> newItemViews = new HashMap<Object, View>();
		int adapterCount = this.owner.adapter.getCount();

		for (int i = 0; i < adapterCount; ++i) {
			Object adapterItem = this.owner.adapter.getItem(i);
			View curChild = (View) this.owner.itemViews.get(adapterItem);
			// The old view is detached first because a view can have only one parent, and addView
			// below may get the same view back from the adapter.
			if (curChild != null)
				this.owner.removeView(curChild);

			View newChild = this.owner.obtainView(i, curChild);

			// Inserting at i moves a reused row to its new position. For example, an item whose
			// view was child 3 and is now first is removed from index 3 and added at index 0.
			this.owner.addView(newChild, i);
			// Set after adding, so a row of a shown list can tell that its window is hardware
			// accelerated.
			ViewUtil.setLayerEnabled(newChild, true);
			newItemViews.put(adapterItem, newChild);
		}

		this.owner.itemViews = newItemViews;

		// Children past adapterCount are old views that no item reused. For example, 5 children
		// and 3 items removes 2 views starting at index 3.
		int childCount = this.owner.getChildCount();
		if (childCount > adapterCount)
			this.owner.removeViews(adapterCount, childCount - adapterCount);
	}

	@Override
	public void onInvalidated() {
		int adapterCount = this.owner.adapter.getCount();

		for (int i = 0; i < adapterCount; ++i) {
			Object adapterItem = this.owner.adapter.getItem(i);
			View curChild = (View) this.owner.itemViews.get(adapterItem);
			View newChild = this.owner.obtainView(i, curChild);
			// The same view means the adapter updated it in place, so the child stays where it is.
			if (curChild != newChild) {
				// Assumes child i still belongs to adapter position i, the order that onChanged
				// leaves.
				this.owner.removeViewAt(i);
				this.owner.addView(newChild, i);
				ViewUtil.setLayerEnabled(newChild, true);
				this.owner.itemViews.put(adapterItem, newChild);
			}
		}
	}
}
