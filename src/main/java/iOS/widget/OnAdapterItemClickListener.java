/*
 * Callback for a clicked child of an AdapterListLayout, with its position and id.
 */
package iOS.widget;

import android.view.View;

public interface OnAdapterItemClickListener {
	public void onAdapterItemClick(AdapterListLayout parent, View child, int position, long id);
}
