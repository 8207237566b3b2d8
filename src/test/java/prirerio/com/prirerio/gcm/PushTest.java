package prirerio.com.prirerio.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prirerio.com.prirerio.AppTestSupport.*;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import prirerio.com.prirerio.FT2500Application;
import prirerio.com.prirerio.activities.MainActivity;
import prirerio.com.prirerio.activities.SettingsActivity;
import sensorserver.SensorServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private SensorServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void turningAlarmNotificationsOnRegistersTheDevice() throws Exception {
        server = serveSensors();
        // notify_alarm is stored unchecked first, so setChecked(true) below is a real change and
        // fires the settings listener.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("notify_alarm", false).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        ((CheckBoxPreference) settings.findPreference("notify_alarm")).setChecked(true);
        // The listener registers on a background thread, so the test pumps and waits instead of
        // asserting at once.
        waitFor(() -> server.registrations.size() == 1);
        // The server receives the device's Firebase token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.registrations.get(0));

        // the server refuses a registration without an id, and a server that is down answers nothing
        assertFalse(FT2500Application.i().getApis().register(""));
        server.stop();
        assertFalse(FT2500Application.i().getApis().register("token"));
    }

    private static void push(Application app, String sensor, String message) {
        // The push arrives as a broadcast with the C2DM receive action and the title, message and
        // sensore extras, and the app's receiver turns it into a notification.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("title", "Alarm " + sensor).putExtra("message", message).putExtra("sensore", sensor));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushMessagesPostOneNotificationPerSensor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        push(app, "S01", "Temperature 9");
        push(app, "S01", "Temperature 10");
        // Two pushes for S01 leave one notification, and it holds the later text.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification("S01".hashCode());
        assertEquals("Temperature 10", shadowOf(notification).getContentText().toString());
        assertEquals("Alarm S01", shadowOf(notification).getContentTitle().toString());
        // The notification's channel exists, as it must for the notification to show on Android O
        // and later.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        push(app, "S02", "Humidity 90");
        assertEquals(2, shadowOf(manager).size());

        // Sending the content intent, as a tap would, opens MainActivity.
        notification.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firebaseServiceLogsMessagesWithAndWithoutNotification() {
        // The notification.body extra gives this message a notification part, while the second
        // intent carries data only.
        Intent withNotification = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("notification.body", "Temperature 9").putExtra("sensore", "S01");
        Robolectric.buildService(FirebaseService.class, withNotification).create().startCommand(0, 1);
        Intent dataOnly = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("sensore", "S02");
        Robolectric.buildService(FirebaseService.class, dataOnly).create().startCommand(0, 2);

        List<String> logged = new ArrayList<>();
        // Collects everything FirebaseService logged under its tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XYZApp")) logged.add(item.msg);
        assertTrue(logged.contains("Message Notification Body: Temperature 9"));
        // Both messages log this line, with or without a notification part.
        assertEquals(2, logged.stream().filter("Notification strMessage"::equals).count());
        // No log line starts with Failed for either message.
        assertFalse(logged.stream().anyMatch(message -> message.startsWith("Failed")));
    }
}
