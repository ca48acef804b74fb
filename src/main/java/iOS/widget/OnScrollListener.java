package iOS.widget;

import android.view.View;

/**
 * Called when a ScrollView has scrolled, with its new vertical scroll position.
 */
public interface OnScrollListener {
	public void onScroll(View view, int scrollY);
}
