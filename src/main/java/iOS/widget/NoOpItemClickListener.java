/*
 * Item click listener whose onItemClick does nothing, whatever item is clicked.
 */
package iOS.widget;

import android.view.View;
import android.widget.AdapterView;

class NoOpItemClickListener implements AdapterView.OnItemClickListener {
	final ListView listView;
	
	NoOpItemClickListener(ListView listView) {
		this.listView = listView;
	}
	
	@Override
	public void onItemClick(AdapterView adapterView, View child, int pos, long id) {
		// Do nothing
	}
}
