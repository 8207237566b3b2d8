package prirerio.com.prirerio.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import prirerio.com.prirerio.FT2500Application;
import prirerio.com.prirerio.PreferencesManager;
import prirerio.com.prirerio.R;

/**
 * Edits the server settings in the default shared preferences, where PreferencesManager reads
 * them. Changing the alarm notification setting registers or unregisters the device.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy()
    {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if (PreferencesManager.REGISTERED.equals(key))
        {
            // update() talks to the server, so it runs off the main thread.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    FT2500Application.i().getGcmRegistrationManager().update();
                }
            }).start();
        }
    }
}
