package iOS.widget;

import android.view.View;

/**
 * Called when a child view becomes selected, with its position.
 */
public interface OnChildSelectedListener {
	public void onChildSelected(View child, int position);
}
