/*
 * Listens for SharedPreferences changes and looks for the changed key among the preferences inside
 * each top-level PreferenceCategory of the fragment's current screen. On the first match it
 * invalidates that category's adapter so its rows bind again, and it stops searching there. Keys
 * of preferences outside a category, or nested deeper than one level, never trigger a refresh.
 */
package iOS.preference;

import android.content.SharedPreferences;

class PreferenceChangeHandler implements SharedPreferences.OnSharedPreferenceChangeListener 
{
    final PreferenceFragment fragment;
    PreferenceChangeHandler(PreferenceFragment fragment) 
    {
        this.fragment = fragment;
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
    {
        PreferenceScreen screen = fragment.getPreferenceManager().getScreen();
        int preferencesCount = screen.getPreferenceCount();
        for (int i = 0; i < preferencesCount; i++) {
            Preference preference = screen.getPreference(i);
            if (preference instanceof PreferenceCategory) {
                PreferenceCategory category = (PreferenceCategory)preference;
                int categoryPreferenceCount = category.getPreferenceCount();
                for (int j = 0; j < categoryPreferenceCount; j++) {
                    // A child whose key is null never matches, since equals is called on the
                    // changed key.
                    if (key.equals(category.getPreference(j).getKey())) {
                        category.adapter.notifyDataSetInvalidated();
                        return;
                    }
                }
            }
        }
    }
}
