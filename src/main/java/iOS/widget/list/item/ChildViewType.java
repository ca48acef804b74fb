/*
 * Row part that inflates its layout resource directly into the given root RelativeLayout.
 */
package iOS.widget.list.item;

import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public abstract class ChildViewType extends ViewType {
	public void inflate(LayoutInflater inflater, RelativeLayout root, Object item) {
		inflater.inflate(getLayoutResId(), root);
	}
}
