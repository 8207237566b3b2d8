/*
 * Checks that PreferencesManager.getType maps the stored list_type value to a model name. The test
 * edits the default shared preferences between calls, and each call picks up the latest committed
 * value.
 */
package prirerio.com.prirerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesManagerTest {

    @Test
    public void typeMapsTheStoredValuesAndGivesNullOtherwise() {
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        PreferencesManager preferences = FT2500Application.i().getPreferences();

        // Nothing has been stored yet, so the type is null.
        assertNull(preferences.getType());
        stored.edit().putString(PreferencesManager.LIST_TYPE, "1").commit();
        // Stored "1" maps to FT-105 and "2" to FT-2500.
        assertEquals("FT-105", preferences.getType());
        stored.edit().putString(PreferencesManager.LIST_TYPE, "2").commit();
        assertEquals("FT-2500", preferences.getType());
        // An empty string, an unknown number and the key's own name all give null. Each value also
        // serves as the assertion message, so a failure names the input.
        for (String unset : new String[]{"", "3", PreferencesManager.LIST_TYPE}) {
            stored.edit().putString(PreferencesManager.LIST_TYPE, unset).commit();
            assertNull(unset, preferences.getType());
        }
    }
}
