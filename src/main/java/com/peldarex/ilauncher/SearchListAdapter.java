/*
 * Binds SearchResult items to SearchListItem rows that all refer back to the owning SearchList.
 */
package com.peldarex.ilauncher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Holds the SearchResults of a SearchList and shows each as a SearchListItem.
 */
class SearchListAdapter extends ArrayAdapter {
	private SearchList list;

	SearchListAdapter(SearchList list, Context context) {
		// The layout resource is 0 because getView builds its rows itself and never inflates one.
		super(context, 0);
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only when it is a SearchListItem; setResult rebinds the result
		// and position and requests layout, since the row height depends on its line count.
		SearchListItem item = convertView instanceof SearchListItem ?
			(SearchListItem)convertView : new SearchListItem(list);
		item.setResult((SearchResult)getItem(position), position);
		return item;
	}
}
