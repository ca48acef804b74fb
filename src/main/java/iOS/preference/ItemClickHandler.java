/*
 * Routes a row click in a preference list to the Preference at that position by calling its
 * onClick. A row holding a TransitionPreference first suspends the list layout. The adapter must
 * be an ItemAdapter whose items are all Preference objects, or the casts fail.
 */
package iOS.preference;

import android.view.View;

import iOS.widget.AdapterListLayout;
import iOS.widget.OnAdapterItemClickListener;
import iOS.widget.list.ItemAdapter;

class ItemClickHandler implements OnAdapterItemClickListener 
{
    final PreferenceFragment fragment;
    ItemClickHandler(PreferenceFragment fragment) 
    {
        this.fragment = fragment;
    }
    
    @Override
    public void onAdapterItemClick(AdapterListLayout l, View v, int position, long id) 
    {
        ItemAdapter adapter = (ItemAdapter)l.getAdapter();
        if (adapter.getItem(position) instanceof TransitionPreference) {
            l.suspend();
        }
        
        ((Preference)adapter.getItem(position)).onClick();
    }
}
