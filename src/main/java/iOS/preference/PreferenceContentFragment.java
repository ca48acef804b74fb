/*
 * Base fragment that owns a PreferenceScreenManager and a LinearLayout inflated from
 * preference_content, both created in onCreate. onCreateView hands back that same prebuilt layout
 * instead of inflating a new one. Subclasses can therefore fill it through getContentView before
 * the view is attached. Shared preferences are reached through the manager.
 */
package iOS.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import iOS.activity.ActivityFragment;

import net.norteza.R;

public class PreferenceContentFragment extends ActivityFragment
{
    /*---------------------------------------------------------------------------------------------
     * Fields
     *-------------------------------------------------------------------------------------------*/
    private LinearLayout content;
    /**
     * Created in onCreate with the hosting activity as context and null before then, so
     * getPreferenceManager and getSharedPreferences only work after onCreate.
     */
    private PreferenceScreenManager preferenceManager;
    
    /*---------------------------------------------------------------------------------------------
     * Lifecycle
     *-------------------------------------------------------------------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        preferenceManager = new PreferenceScreenManager(getActivity());
        // Inflated with no parent so it can be returned later from onCreateView and attached to
        // whatever container the framework supplies.
        content = (LinearLayout) getLayoutInflater(savedInstanceState).inflate(
                R.layout.preference_content, null);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Returns the layout built in onCreate, so every call gives the same instance and anything
        // subclasses added to it is kept.
        return content;
    }

    /** Return the content layout */
    protected LinearLayout getContentView()
    {
        return content;
    }

    /*---------------------------------------------------------------------------------------------
     * Preference Screen management
     *-------------------------------------------------------------------------------------------*/
    public PreferenceScreenManager getPreferenceManager()
    {
        return preferenceManager;
    }

    public SharedPreferences getSharedPreferences()
    {
        return preferenceManager.getSharedPreferences();
    }
}
