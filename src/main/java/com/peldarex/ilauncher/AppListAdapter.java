/*
 * Turns a list of AppItem objects into rows inflated from the app-management layout, reusing row
 * views through an AppViewHolder stored in each view's tag. Icon size and title typeface are
 * applied only when a row is first inflated, so setIconWidth and setIconHeight affect only rows
 * created afterwards. Each newly created icon view is tracked through a weak reference so that
 * recycleIcons can later detach and clear its drawable.
 */
package com.peldarex.ilauncher;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

public class AppListAdapter extends ArrayAdapter {

	private FontProvider fontProvider;
	/**
	 * Weak references to every inflated icon ImageView, so tracking them does not keep rows alive;
	 * emptied by recycleIcons.
	 */
	private Vector holderRefs = new Vector();
	private int iconWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int iconHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

	public AppListAdapter(final Context context,
			final FontProvider fontProvider, final List items) {
		super(context, 0, items);
		this.fontProvider = fontProvider;
	}

	public void setIconWidth(final int w) {
		iconWidth = w;
	}

	public void setIconHeight(final int h) {
		iconHeight = h;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AppViewHolder h = null;
		// A recycled view whose tag is not a holder is discarded, and a fresh row is inflated in
		// its place.
		if (convertView != null) {
			Object tag = convertView.getTag();
			if (tag instanceof AppViewHolder) {
				h = (AppViewHolder) tag;
			} else {
				convertView = null;
				h = null;
			}
		}

		if (convertView == null) {
			// The context is cast to Activity, so the adapter must be built with an Activity
			// context.
			LayoutInflater inflater =
				((Activity) getContext()).getLayoutInflater();
			convertView = inflater.inflate(R.layout.list_item_app_management, null);
			h = createHolder(convertView);

			convertView.setTag(h);

			// Registered only for new rows, so each icon view appears once in the list.
			holderRefs.add(new WeakReference(h.icon));
		}

		AppItem item = (AppItem)getItem(position);
		h.icon.setImageDrawable(item.getIcon());
		h.title.setText(item.getTitle());
		return convertView;
	}

	@Override
	protected void finalize() throws Throwable {
		recycleIcons();
		super.finalize();
	}

	/**
	 * Detaches each surviving icon's drawable callback and clears its image, skipping views
	 * already collected, then forgets every reference.
	 */
	public synchronized void recycleIcons() {
		for (int i = 0; i < holderRefs.size(); ++i) {
			ImageView view = (ImageView) ((WeakReference) holderRefs.get(i)).get();
			if (view != null) {
				Drawable d = view.getDrawable();
				if (d != null) d.setCallback(null);
				view.setImageDrawable(null);
			}
		}
		holderRefs.clear();
	}

	private AppViewHolder createHolder(View v) {
		AppViewHolder h = new AppViewHolder();
		h.icon = (ImageView)v.findViewById(R.id.imageAppIcon);
		h.title = (TextView)v.findViewById(R.id.textAppTitle);
		h.title.setTypeface(fontProvider.getTypeface());
		RelativeLayout.LayoutParams params =
			(RelativeLayout.LayoutParams)h.icon.getLayoutParams();
		params.width = iconWidth;
		params.height = iconHeight;
		h.icon.setLayoutParams(params);
		return h;
	}
}
