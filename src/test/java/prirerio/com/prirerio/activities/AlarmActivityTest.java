package prirerio.com.prirerio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prirerio.com.prirerio.AppTestSupport.*;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import prirerio.com.prirerio.R;
import prirerio.com.prirerio.data.Alarm;
import prirerio.com.prirerio.data.Lettura;
import sensorserver.SensorServer;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {
    private SensorServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Back is sent as a down and up pair through dispatchKeyEvent, so the activity's own back
     * handling runs, and that handling is what saves.
     */
    private static void pressBack(AlarmActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void alarmButtonEditsAndSavesTheCurrentSensorsThresholds() throws Exception {
        server = serveSensors();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Waits until both sensor pages are attached, so that child 1 exists before it is selected
        // and clicked.
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == 2);
        pager.setCurrentItem(1);

        // one press loads the alarms, then opens the current sensor's
        pager.getChildAt(1).findViewById(R.id.alarm).performClick();
        Intent started = nextStarted(main);
        assertEquals(AlarmActivity.class.getName(), started.getComponent().getClassName());
        // The second page belongs to S02, so the reading passed as the extra must be S02's.
        assertEquals("S02", ((Lettura) started.getSerializableExtra("lettura")).getSensorName());
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, started).setup().get();

        NumberPicker temperatureMin = alarm.findViewById(R.id.temperatureMin);
        NumberPicker temperatureMax = alarm.findViewById(R.id.temperatureMax);
        CheckBox enable = alarm.findViewById(R.id.enable);
        assertEquals("S02", ((TextView) alarm.findViewById(R.id.idSonda)).getText().toString());
        // -5 is held as 5 in the picker's 0..60, and saved as -5 again
        assertEquals(5, temperatureMin.getValue());
        // The stored maximum is loaded into the picker before any edit.
        assertEquals(15, temperatureMax.getValue());
        assertEquals(30, ((NumberPicker) alarm.findViewById(R.id.humidityMin)).getValue());
        // The stored alarm starts disabled.
        assertFalse(enable.isChecked());

        temperatureMax.setValue(20);
        ((NumberPicker) alarm.findViewById(R.id.humidityMax)).setValue(75);
        enable.setChecked(true);
        pressBack(alarm);

        // The saved alarm for S02 is at index 1. Waiting for range_max to equal 10 shows the save
        // has arrived. Both temperature pickers sit 10 above the saved values: 5 saves as -5 and
        // 20 as 10.
        waitFor(() -> server.getAlarms().get(1).getAsJsonObject().get("range_max").getAsDouble() == 10);
        JsonObject saved = server.getAlarms().get(1).getAsJsonObject();
        assertEquals("S02", saved.get("sensor_id").getAsString());
        assertEquals(-5, saved.get("range_min").getAsDouble(), 0);
        // Humidity has no offset: picker 30 saves as 30 and picker 75 as 75.
        assertEquals(30, saved.get("range_min_urt").getAsDouble(), 0);
        assertEquals(75, saved.get("range_max_urt").getAsDouble(), 0);
        assertTrue(saved.get("enable_alarm").getAsBoolean());
        // The activity finishes once the save is sent.
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void alarmAfterARefreshIsForThePageShown() throws Exception {
        server = serveSensors();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Two answered requests are counted before the page change, so the count of 3 below can
        // only come from the next, timed refresh.
        waitFor(() -> pager.getAdapter() != null && server.requests.size() == 2);
        pager.setCurrentItem(1);
        // the refresh a minute later shows the first page again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The refresh puts the pager back on page 0, so the test waits for both the third request
        // and that page.
        waitFor(() -> server.requests.size() == 3 && pager.getCurrentItem() == 0);

        // alarmClick is called with a null view, so the sensor chosen comes from the page shown,
        // not from a clicked button.
        main.alarmClick(null);
        assertEquals("S01", ((Lettura) nextStarted(main).getSerializableExtra("lettura")).getSensorName());
    }

    @Test
    public void failedSaveShowsTheErrorToast() throws Exception {
        // Nothing in this test listens on port 9, so the save request fails.
        saveSettings("127.0.0.1", 9, "1");
        Lettura lettura = new Lettura();
        lettura.setSensorName("S01");
        Alarm alarm = new Alarm();
        alarm.setSensor_id("S01");
        alarm.setRange_min(0.0);
        alarm.setRange_max(8.0);
        alarm.setRange_min_urt(40.0);
        alarm.setRange_max_urt(80.0);
        // Both extras that AlarmActivity reads are supplied directly, so it opens without
        // MainActivity loading any alarms.
        Intent intent = new Intent().putExtra("lettura", lettura).putExtra("alarm", alarm);
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();

        // Back saves even when no picker was changed.
        pressBack(activity);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error Occured [Server's JSON response might be invalid]!", ShadowToast.getTextOfLatestToast());
    }
}
