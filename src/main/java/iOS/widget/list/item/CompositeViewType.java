/*
 * Row type that inflates its own root layout and then has each added child inflate into it, in the
 * order they were added. Binding and matching are passed to the children in the same order. With
 * no children, binding does nothing and matching always succeeds.
 */
package iOS.widget.list.item;

import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import java.util.Iterator;
import java.util.LinkedList;

public abstract class CompositeViewType extends ViewType {
	private LinkedList children;
	
	public RelativeLayout inflate(LayoutInflater inflater, Object item) {
		RelativeLayout root = (RelativeLayout)inflater.inflate(getLayoutResId(), null);
		if(children != null) {
			Iterator i = children.iterator();
			while(i.hasNext()) {
				((ChildViewType)i.next()).inflate(inflater, root, item);
			}
		}
		return root;
	}
	
	/**
	 * Returns this so calls can be chained. The list is created on the first add.
	 */
	public CompositeViewType addChild(ChildViewType child) {
		if(children == null) {
			children = new LinkedList();
		}
		children.add(child);
		return this;
	}
	
	@Override
	public void bindView(RelativeLayout root, Object item) {
		if(children != null) {
			Iterator i = children.iterator();
			while(i.hasNext()) {
				((ChildViewType)i.next()).bindView(root, item);
			}
		}
	}
	
	@Override
	public boolean matches(RelativeLayout root, Object item) {
		if(children != null) {
			Iterator i = children.iterator();
			while(i.hasNext()) {
				// A single refusing child rejects the whole root.
				if(!((ChildViewType)i.next()).matches(root, item)) {
					return false;
				}
			}
		}
		return true;
	}
}
