/*
 * Inflates the app's preference XML through PreferenceScreenManager and checks the screen's
 * structure, titles and default switch states. It also checks that toggling a row writes to the
 * default shared preferences.
 */
package iOS.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;


import iOS.widget.Switcher;

import net.norteza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceScreenManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void inflatesCategoriesAndKeyedRowsWithTheirDefaults() {
        PreferenceScreenManager manager = new PreferenceScreenManager(app);
        manager.inflate(R.xml.pref);
        PreferenceScreen screen = manager.getScreen();
        // The XML is expected to yield at least two top-level entries, and every one of them must
        // be a category.
        assertTrue(screen.getPreferenceCount() >= 2);
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            assertTrue(screen.getPreference(i) instanceof PreferenceCategory);
        }
        assertTrue(manager.findPreference("restoreHiddenApps") instanceof TransitionPreference);
        CheckBoxPreference search = (CheckBoxPreference) manager.findPreference("useSpotlightSearch");
        assertEquals(app.getString(R.string.pref_use_spotlight_search), search.getTitle());
        // These defaults come from the XML: useSpotlightSearch starts on and 5rows starts off.
        assertTrue(search.isSwitchOn());
        assertFalse(((CheckBoxPreference) manager.findPreference("5rows")).isSwitchOn());
    }

    @Test
    public void switchingACheckBoxStoresTheValueInTheDefaultPreferences() {
        PreferenceScreenManager manager = new PreferenceScreenManager(app);
        manager.inflate(R.xml.pref);
        CheckBoxPreference rows = (CheckBoxPreference) manager.findPreference("5rows");
        // A Switcher set on stands in for the user's toggle. After onSwitch, both the stored
        // boolean under "5rows" and the row's own state should read true.
        Switcher switcher = new Switcher(app);
        switcher.setOn(true);
        rows.onSwitch(switcher);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("5rows", false));
        assertTrue(rows.isSwitchOn());
    }
}
