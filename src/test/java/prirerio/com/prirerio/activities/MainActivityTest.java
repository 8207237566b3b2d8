/*
 * Exercises MainActivity as launched from the manifest. Tests cover the first-run settings prompt,
 * and saving settings until pages are fetched. They also cover per-sensor pages with stored rows
 * and one-minute polling, the db_store switch, and the error dialog for a dead or malformed
 * server. Sharing a screenshot through the file provider, the settings and app-details entries,
 * and date parsing are tested too. The helpers wait for pages and dialogs, read view text and
 * per-sensor row counts, and click dialog buttons, pumping the main looper because responses and
 * clicks are handled there.
 */
package prirerio.com.prirerio.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prirerio.com.prirerio.AppTestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.time.Duration;

import prirerio.com.prirerio.FT2500Application;
import prirerio.com.prirerio.R;
import sensorserver.SensorServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SensorServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Uses the package's launch intent, the one a home screen sends, but always builds
     * MainActivity with it.
     */
    private static MainActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private static ViewPager pagesShown(MainActivity activity) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Waits until every page the adapter reports is attached as a child, so getChildAt reaches
        // each page.
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == pager.getAdapter().getCount());
        return pager;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int rows(String sensor) {
        // Counts the rows the app's own database holds for one sensor, which is what the fetches
        // wrote.
        return FT2500Application.getDatabaseHelper().getAllLetture(sensor).size();
    }

    private static AlertDialog dialogShown() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles after the click so that any activity the button starts, or a finish it causes, is
        // visible to the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startWithoutAddressAsksForSettings() throws Exception {
        MainActivity activity = launch();

        // No IP is stored, so the first dialog is the settings prompt, and the action bar stays
        // hidden while it shows.
        AlertDialog dialog = dialogShown();
        assertEquals("APPLICATION SETTINGS", shadowOf(dialog).getTitle().toString());
        assertFalse(activity.getSupportActionBar().isShowing());
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        IntentForResult next = nextStartedForResult(activity);
        assertEquals(SettingsActivity.class.getName(), next.intent.getComponent().getClassName());
        // The settings screen is started for a result with OPEN_NEW_ACTIVITY, and MainActivity
        // acts on that request code when it returns.
        assertEquals(MainActivity.OPEN_NEW_ACTIVITY, next.requestCode);
    }

    @Test
    public void firstRunSettingsThenReadingsAreFetched() throws Exception {
        // The server is started before any address is saved, and its port is typed in through the
        // settings screen below.
        server = startServer(SENSORS);
        MainActivity activity = launch();
        click(dialogShown(), DialogInterface.BUTTON_POSITIVE);
        IntentForResult next = nextStartedForResult(activity);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next.intent).setup().get();
        ((ListPreference) settings.findPreference("list_type")).setValue("2");
        ((EditTextPreference) settings.findPreference("ip_address")).setText("127.0.0.1");
        ((EditTextPreference) settings.findPreference("port_number")).setText(String.valueOf(server.getPort()));
        // db_store is checked without the user touching it.
        assertTrue(((CheckBoxPreference) settings.findPreference("db_store")).isChecked());
        settings.finish();
        // The result is RESULT_CANCELED, yet MainActivity still fetches, so the fetch follows the
        // return from settings and not its result code.
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_CANCELED, null);

        assertEquals("FT-2500", FT2500Application.i().getPreferences().getType());
        // List type "2", chosen on screen, reads back as FT-2500, and the two stub sensors give
        // two pages.
        assertEquals(2, pagesShown(activity).getAdapter().getCount());
        // and polled a minute later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Two requests means the first fetch plus one poll a minute later.
        waitFor(() -> server.requests.size() == 2);
    }

    @Test
    public void readingsShowOnePagePerSensorAndAreStoredAndPolled() throws Exception {
        server = serveSensors();
        MainActivity activity = launch();
        ViewPager pager = pagesShown(activity);

        assertEquals(2, pager.getAdapter().getCount());
        View first = pager.getChildAt(0);
        assertEquals("Cella frigo", text(first, R.id.idSonda));
        // The values show with a comma as the decimal separator, and the date as day/month/year
        // with a 24-hour time.
        assertEquals("4,25", text(first, R.id.temperatureMax));
        assertEquals("61,5", text(first, R.id.humidityMax));
        assertEquals("17/12/2026 21:15:30", text(first, R.id.date));
        // The first stub sensor gets image gradi0 and the second gets gradi1, so the image depends
        // on the reading.
        assertEquals(R.drawable.gradi0, shadowOf(((ImageView) first.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        assertEquals("S02", text(pager.getChildAt(1), R.id.idSonda));
        assertEquals("-2,5", text(pager.getChildAt(1), R.id.temperatureMax));
        assertEquals(R.drawable.gradi1, shadowOf(((ImageView) pager.getChildAt(1).findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        // each fetch stores one row per sensor, and the fetch is repeated a minute later
        waitFor(() -> rows("S01") == server.requests.size() && rows("S02") == rows("S01"));
        // Records the fetches so far. After one more minute, exactly one more fetch adds one more
        // row per sensor.
        int fetches = server.requests.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> rows("S02") == fetches + 1);
        assertEquals(fetches + 1, server.requests.size());
        // Rows are zero-based, so the index equal to the earlier fetch count is the row the latest
        // poll added, and it holds 4.25 again.
        assertEquals(4.25, FT2500Application.getDatabaseHelper().getAllLetture("S01").get(fetches).getTemperature(), 0);

        // FT-2500 takes its own branch, which leaves the description out
        saveSettings("127.0.0.1", server.getPort(), "2");
        // A fresh launch reads the new type 2. The label then shows the sensor id S01 where type 1
        // showed its description.
        ViewPager ft2500 = pagesShown(launch());
        assertEquals("S01", text(ft2500.getChildAt(0), R.id.idSonda));
        assertEquals("4,25", text(ft2500.getChildAt(0), R.id.temperatureMax));
    }

    @Test
    public void readingsAreNotStoredWhenDbStoreIsOff() throws Exception {
        server = serveSensors();
        // db_store is turned off before launch, so pages still appear but no rows are written.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("db_store", false).commit();

        assertEquals(2, pagesShown(launch()).getAdapter().getCount());
        assertEquals(0, rows("S01"));
    }

    @Test
    public void serverErrorsShowTheErrorDialog() throws Exception {
        // a server that is down: Yes opens the settings and closes the screen
        saveSettings("127.0.0.1", 9, "1");
        MainActivity down = launch();
        AlertDialog dialog = dialogShown();
        // A down server and a malformed body both give the same dialog title.
        assertEquals("Error Message", shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(SettingsActivity.class.getName(), nextStartedForResult(down).intent.getComponent().getClassName());
        // Yes opens the settings and also finishes this screen.
        assertTrue(down.isFinishing());

        // a body that is not the JSON array: No closes the screen
        File data = File.createTempFile("sensors", ".json");
        try (FileWriter writer = new FileWriter(data)) {
            // sensors holds an object where an array is expected, so parsing fails.
            writer.write("{\"sensors\": {\"sensor_id\": \"S01\"}, \"alarms\": []}");
        }
        server = startServer(data);
        // The reset clears the first launch's dialog, so dialogShown waits for the new one.
        ShadowAlertDialog.reset();
        saveSettings("127.0.0.1", server.getPort(), "1");
        MainActivity invalid = launch();
        dialog = dialogShown();
        assertEquals("Error Message", shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(invalid.isFinishing());
        // No only finishes the screen and starts nothing.
        assertNull(nextStartedForResult(invalid));
    }

    @Test
    public void shareSendsTheScreenshotThroughTheFileProvider() throws Exception {
        server = serveSensors();
        MainActivity activity = launch();
        pagesShown(activity).getChildAt(0).findViewById(R.id.share).performClick();

        // Share starts a chooser that wraps the ACTION_SEND intent.
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is exposed through the app's file provider authority, so the receiver gets a
        // content Uri.
        assertEquals("prirerio.com.prirerio.provider.GenericFileProvider", uri.getAuthority());
        try (InputStream image = activity.getContentResolver().openInputStream(uri)) {
            byte[] start = new byte[3];
            assertEquals(3, image.read(start));
            // The stream begins with the JPEG start-of-image marker FF D8, followed by FF.
            assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF}, start);
        }

        // a screenshot that can't be written is not offered
        ShadowEnvironment.setExternalStorageDirectory(File.createTempFile("storage", "").toPath().resolve("sdcard"));
        // Drops the first chooser so that the null check below sees only the second press.
        shadowOf(activity).clearNextStartedActivities();
        pagesShown(activity).getChildAt(0).findViewById(R.id.share).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void optionButtonAndMenuOpenSettingsAndAppDetails() throws Exception {
        server = serveSensors();
        MainActivity activity = launch();
        pagesShown(activity).getChildAt(0).findViewById(R.id.option).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // The menu's settings item and the page's option button both open SettingsActivity.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_permission));
        Intent details = nextStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The permission item opens the system app-details screen for this package's own URI.
        assertEquals("package:prirerio.com.prirerio", details.getDataString());
    }

    @Test
    public void formatDateGivesNullForABadDate() {
        MainActivity activity = launch();
        // formatDate does not parse the display form shown on pages, and returns null for it
        // rather than throwing.
        assertNull(activity.formatDate("17/12/2026 21:15:30"));
        // The long form with a 12-hour clock parses: 09:15:30 PM gives 21:15:30. The expected
        // millisecond value is that moment in UTC.
        assertEquals(1797542130000L, activity.formatDate("December 17, 2026 09:15:30 PM").getTime());
    }
}
