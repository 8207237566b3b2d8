/*
 * Holds the app's shared services, built once when the process starts: preferences, a registration
 * manager fed those preferences, an API object and a database helper. Other code reaches them
 * through the static accessor and the getters.
 */
package prirerio.com.prirerio;

import android.app.Application;

import prirerio.com.prirerio.apis.Apis;
import prirerio.com.prirerio.dao.DatabaseHelper;
import prirerio.com.prirerio.gcm.GcmRegistrationManager;

public class FT2500Application extends Application {

    private static FT2500Application application;
    private static DatabaseHelper databaseHelper;
    private PreferencesManager preferences;
    private Apis apis;
    private GcmRegistrationManager gcmRegistrationManager;

    @Override
    public void onCreate() {
        super.onCreate();

        application = this;

        preferences = new PreferencesManager(FT2500Application.this);
        // Preferences are created first because the registration manager takes them in its
        // constructor.
        gcmRegistrationManager = new GcmRegistrationManager(FT2500Application.this, preferences);

        apis = new Apis();
        databaseHelper = new DatabaseHelper(FT2500Application.this);
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static FT2500Application i() {

        return application;
    }

    public PreferencesManager getPreferences() {
        return preferences;
    }

    public static DatabaseHelper getDatabaseHelper() {

        return databaseHelper;
    }

    public Apis getApis() {

        return apis;
    }

    public GcmRegistrationManager getGcmRegistrationManager() {

        return gcmRegistrationManager;
    }
}
