/*
 * Holds a tree of preferences: each group keeps its children in order and mirrors additions and
 * removals into its list adapter once one is bound. Lookups and removals search depth-first, so
 * nested groups are reached through their parents.
 */
package iOS.preference;

import android.content.Context;
import android.util.AttributeSet;

import iOS.widget.AdapterListLayout;
import iOS.widget.list.ItemAdapter;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PreferenceGroup extends Preference {

	List children = new Vector();
	ItemAdapter adapter;
	AdapterListLayout listView;
	
	public PreferenceGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addPreference(Preference preference) {
		children.add(preference);
		// Sets the back link that setText and setTitle use to refresh this group's adapter.
		preference.parent = this;
		
		if (adapter != null) {
			adapter.add(preference);
			adapter.notifyDataSetChanged();
		}
	}
	
	public int getPreferenceCount() {
		return children.size();
	}
	
	public Preference getPreference(int index) {
		return (Preference) children.get(index);
	}
	
	public Preference findPreference(CharSequence key) {
		Preference p = this;
		// A group matches its own key before its children; the key argument must be non-null.
		if (key.equals(p.key)) {
			return p;
		}
		
		for (Iterator it = children.iterator(); it.hasNext();) {
			p = (Preference) it.next();
			if (p instanceof PreferenceGroup) {
				p = ((PreferenceGroup)p).findPreference(key);
				if (p != null) return p;
			} else {
				if (key.equals(p.key)) {
					return p;
				}
			}
		}
		
		return null;
	}
	
	public boolean removePreference(Preference preference) {
		// Direct children are tried first; only if the preference is absent are nested groups
		// searched, and the first group that removes it ends the search.
		if (children.remove(preference)) {
			if (adapter != null) {
				adapter.remove(preference);
				adapter.notifyDataSetChanged();
			}
			
			preference.parent = null;
			
			return true;
		}
		
		for (Iterator it = children.iterator(); it.hasNext();) {
			Preference p = (Preference) it.next();
			if (p instanceof PreferenceGroup) {
				if (((PreferenceGroup)p).removePreference(preference)) return true;
			}
		}
		
		return false;
	}
	
	public boolean removePreferenceWithAnimation(Preference preference) {
		if (children.contains(preference)) {
			RemovePreferenceTask task = new RemovePreferenceTask(this, preference);
			// Needs listView bound; collapseItem's result is this method's result.
			return listView.collapseItem(preference, task);
		}
		
		for (Iterator it = children.iterator(); it.hasNext();) {
			Preference p = (Preference) it.next();
			if (p instanceof PreferenceGroup) {
				if (((PreferenceGroup)p).removePreferenceWithAnimation(preference)) return true;
			}
		}
		
		return false;
	}
}
