/*
 * Base of all row parts: each supplies a layout resource, a match test and a binder. findChildView
 * caches a child on the root as a tag keyed by its id and returns it only when it is of the
 * requested class. findChildByRule returns the first child whose layout rule equals the given
 * value.
 */
package iOS.widget.list.item;

import android.view.View;
import android.widget.RelativeLayout;

public abstract class ViewType {
	protected abstract int getLayoutResId();
	
	public abstract boolean matches(RelativeLayout root, Object item);
	
	public abstract void bindView(RelativeLayout root, Object item);
	
	protected static View findChildView(RelativeLayout root, int id, Class c) {
		Object tag = root.getTag(id);
		if(tag == null) {
			View child = root.findViewById(id);
			if(child != null && c.isAssignableFrom(child.getClass())) {
				root.setTag(id, child);
				return child;
			}
		} else if(c.isAssignableFrom(tag.getClass())) {
			return (View)tag;
		}
		return null;
	}
	
	protected static View findChildByRule(RelativeLayout root, int rule, int id) {
		int count = root.getChildCount();
		for(int i = 0; i < count; i++) {
			View child = root.getChildAt(i);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)child.getLayoutParams();
			// getRules() is indexed by rule verb. For example, LEFT_OF holds an anchor id, or 0
			// when the rule is unset.
			if(lp.getRules()[rule] == id) {
				return child;
			}
		}
		return null;
	}
}
