package prirerio.com.prirerio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.function.BooleanSupplier;

import sensorserver.SensorServer;

/** Helpers shared by the tests: the sensor server stand-in and the settings the user saves. */
public final class AppTestSupport {
    public static final File SENSORS = new File("stubs/server/sensors.json");

    private AppTestSupport() {}

    /** Saves the server settings where the settings screen stores them. */
    public static void saveSettings(String ip, int port, String type) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(PreferencesManager.IP_ADDRESS, ip)
                .putString(PreferencesManager.PORT_NUMBER, String.valueOf(port))
                .putString(PreferencesManager.LIST_TYPE, type)
                .commit();
    }

    /** The next activity started for a result, past MainActivity's permission request. */
    public static IntentForResult nextStartedForResult(Activity activity) {
        IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
            next = shadowOf(activity).getNextStartedActivityForResult();
        }
        return next;
    }

    /** Waits for the next activity started, past MainActivity's permission request; a response may start it. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        waitFor(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                shadowOf(activity).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    public static SensorServer startServer(File data) throws Exception {
        return new SensorServer(0, data);
    }

    /** Starts the sensor server stand-in with its own data and saves its address, type FT-105. */
    public static SensorServer serveSensors() throws Exception {
        SensorServer server = startServer(SENSORS);
        saveSettings("127.0.0.1", server.getPort(), "1");
        return server;
    }

    /** Runs the main looper until the condition holds, as the app's HTTP callbacks come there. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
