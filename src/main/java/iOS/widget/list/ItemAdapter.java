/*
 * Array adapter that builds each row from the CompositeViewType list, tried in the order given.
 * For a recycled RelativeLayout, the types are asked in turn whether the view fits the item, and
 * the first yes reuses it. Otherwise each type is asked to inflate a new root, the first non-null
 * one is used, and getView throws if none is. The chosen type then binds the item. Items that
 * implement Enableable decide whether their row is enabled; all other rows are enabled.
 */
package iOS.widget.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import iOS.widget.list.item.CompositeViewType;
import iOS.widget.list.item.Enableable;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ItemAdapter extends ArrayAdapter {
	private List types;
	
	public ItemAdapter(Context context, List items, CompositeViewType... types) {
		super(context, 0, items);
		// Varargs order is kept, and it is the priority order for both matching and inflating.
		this.types = Arrays.asList(types);
	}
	
	private CompositeViewType findViewType(RelativeLayout root, Object item) {
		Iterator i = types.iterator();
		while(i.hasNext()) {
			CompositeViewType viewType = (CompositeViewType)i.next();
			if(viewType.matches(root, item)) {
				return viewType;
			}
		}
		return null;
	}
	
	private Object[] inflateRoot(LayoutInflater inflater, Object item) {
		Iterator i = types.iterator();
		while(i.hasNext()) {
			CompositeViewType viewType = (CompositeViewType)i.next();
			RelativeLayout root = viewType.inflate(inflater, item);
			if(root != null) {
				return new Object[] {viewType, root};
			}
		}
		return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		
		RelativeLayout root = null;
		CompositeViewType viewType = null;
		
		if(convertView != null && convertView instanceof RelativeLayout) {
			root = (RelativeLayout)convertView;
			viewType = findViewType(root, item);
			// No type accepts the recycled view, so it is dropped and a new root is inflated
			// below.
			if(viewType == null) {
				root = null;
			}
		}
		
		if(root == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Object typeAndRoot[] = inflateRoot(inflater, item);
			if(typeAndRoot == null) {
				throw new RuntimeException("inflateRootLayout() failed");
			}
			viewType = (CompositeViewType)typeAndRoot[0];
			root = (RelativeLayout)typeAndRoot[1];
		}
		
		// Binding runs for reused and new roots alike, so each row is filled from the current
		// item.
		viewType.bindView(root, item);
		return root;
	}
	
	@Override
	public boolean isEnabled(int position) {
		Object item = getItem(position);
		// Items that do not implement Enableable are always enabled.
		return item instanceof Enableable ? ((Enableable)item).isEnabled() : true;
	}
}
