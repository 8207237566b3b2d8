/*
 * Shows the latest temperature and humidity readings of a remote sensor server in a swipeable
 * pager, and refreshes them over HTTP once a minute. getRemoteUrl builds the request URL from the
 * saved IP, port and device type and sets the type field. connect captures that field before
 * sending, and it decides how the JSON answer is parsed. A sensor answer replaces the reading
 * list, can save it to the database and rebuilds the pager, while an alarm answer loads the alarm
 * list and opens the alarm screen for the sensor on the current page. Server errors or bad JSON
 * show a dialog that closes the activity, and the share button emails a screenshot of the window.
 */
package prirerio.com.prirerio.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import prirerio.com.prirerio.FT2500Application;
import prirerio.com.prirerio.PreferencesManager;
import prirerio.com.prirerio.R;
import prirerio.com.prirerio.Testo.Testo;
import prirerio.com.prirerio.adapter.LetturaAdapter;
import prirerio.com.prirerio.data.Alarm;
import prirerio.com.prirerio.data.FT105L;
import prirerio.com.prirerio.data.Lettura;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * letture is the one list behind the pager: each sensor response refills it and rebuilds the
 * adapter, and currentLettura is taken from it by page position.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    /**
     * Request code used by openSettings. onActivityResult reloads only for this code, so settings
     * opened through optionClick or the menu, which use plain startActivity, trigger no reload on
     * return.
     */
    public static final int OPEN_NEW_ACTIVITY = 1234;

    private LetturaAdapter adapter;
    private ViewPager viewPager;
    private Button shareButton;
    private Button alarmButton;
    private Button optionButton;

    private String url;
    private String descrizione;
    private String ip;
    private String port;
    private String type;
    private String idSonda;

    /**
     * Reading on the page the user last selected. It is null after each pager rebuild until a page
     * is selected, and then openAlarm falls back to the pager's current item.
     */
    private Lettura currentLettura;

    /**
     * Last parsed FT_105 answer. Arrays.asList gives a fixed-size view of the array, so this list
     * is replaced, not cleared, on each response.
     */
    private List<FT105L> ft105list = new ArrayList<>();

    private List<FT105L> ft2500list = new ArrayList<>();


    /**
     * Each sensor response clears and refills this list in place, so the adapter built in
     * reloadAllData and the database save both see the same instance.
     */
    private List<Lettura> letture = new ArrayList<>();
    /**
     * Alarms from the last ALARM response, searched by findAlarmBySensor. It is reset to an empty
     * list once the alarm screen has been opened.
     */
    private List<Alarm> alarms = new ArrayList<>();

    /**
     * Timeout in milliseconds given to each AsyncHttpClient, so a server that does not answer ends
     * in onFailure.
     */
    private final int DEFAULT_TIMEOUT = 2000;

    /**
     * Parses the server's date text, with English month names and a 12-hour clock plus an AM/PM
     * marker.
     */
    private static final SimpleDateFormat sdfInput = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Output pattern with a 24-hour clock, in the device's default locale.
     */
    private static final SimpleDateFormat sdfOutput = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    /**
     * Shared number format with at most two decimals and no grouping; for example, 23.456 formats
     * as 23.46 and 20.0 as 20.
     */
    public static final NumberFormat nf = new DecimalFormat("#####.##");

    private Handler mRefreshHandler;

    /**
     * 60 × 1000 = 60 000 ms, so readings refresh once a minute while the handler runs.
     */
    private static final int REFRESH_INTERVAL = 60 * 1000;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        int permissionCode = 1;
        // Request code 1 is the code onRequestPermissionsResult checks. On API 33 and later,
        // notification posting is requested as well, because only there is it a runtime
        // permission.
        ActivityCompat.requestPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS} :
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionCode);

        // hide the action bar and draw behind a transparent status bar
        this.getSupportActionBar().hide();

        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // setStatusBarColor takes effect only when the window draws the system bar backgrounds, so
        // this flag is added before it.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        viewPager = findViewById(R.id.viewPager);
        optionButton = viewPager.findViewById(R.id.option);
        shareButton = viewPager.findViewById(R.id.share);
        alarmButton = viewPager.findViewById(R.id.alarm);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Keeps the selected reading for the alarm button; position indexes letture, the
                // list the current adapter was built from.
                currentLettura = letture.get(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // With no saved IP, no request is sent and no refresh handler is created; polling then
        // starts from onActivityResult once the settings screen returns.
        if (TextUtils.isEmpty(FT2500Application.i().getPreferences().getIpAddress())) {
            new AlertDialog.Builder(this)
                    .setTitle("APPLICATION SETTINGS")
                    .setMessage("Please insert IP Address and Port first!\n")
                    .setPositiveButton(R.string.configura, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openSettings();
                        }
                    }).show();
        } else {

            url = getRemoteUrl(Testo.TEMPERATURE);

            // Fetches once right away. startRepeatingTask below also fetches immediately and then
            // schedules the next fetch a minute later.
            connect(url);

            mRefreshHandler = new Handler();
            startRepeatingTask();


        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Removes the pending refresh so no further requests are posted after the activity is
        // gone.
        stopRepeatingTask();
    }

    public void optionClick(View v) {
        startActivity(new Intent(MainActivity.this, SettingsActivity.class));
    }

    public void alarmClick(View v) {
        // Here getRemoteUrl also sets type to ALARM, which connect captures so that the answer is
        // parsed as alarms.
        url = getRemoteUrl(Testo.ALARM);
        Log.i(TAG, url);
        // The alarm screen opens when the response has loaded the alarms (openAlarm).
        connect(url);
    }

    private void openAlarm() {
        // currentLettura is null before any page is selected and after each rebuild, so the page
        // shown by the pager is used instead. This runs inside connect's try block, so an empty
        // letture list ends in the error dialog.
        if(currentLettura == null) {
            int item = viewPager.getCurrentItem();
            currentLettura = letture.get(item);
        }

        // The lookup reads the alarms just loaded by the response.
        Alarm a = findAlarmBySensor(currentLettura.sensorName);

        // If no alarm matches the sensor, the screen stays as it is and the loaded alarms are kept
        // until the next ALARM response clears them.
        if(a != null) {
            Intent i = new Intent( MainActivity.this, AlarmActivity.class);
            i.putExtra("lettura", currentLettura);
            i.putExtra("alarm", a);
            startActivity(i);
            alarms = new ArrayList<>();
        }
    }

    public void shareClick(View v) {
        File file = takeScreenshot();
        // takeScreenshot gives null when the screenshot could not be written: nothing to share.
        if (file == null) return;

        // The authority must match the provider declared for the app, or getUriForFile throws. The
        // content URI lets the receiving app read the file without file-system access.
        Uri uri = FileProvider.getUriForFile(
                this,
                "prirerio.com.prirerio.provider.GenericFileProvider",
                file);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("vnd.android.cursor.dir/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"recipient@example.com"});
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if(id == R.id.action_permission) {
            // Opens the system details page of this package, where the user can grant permissions
            // refused at start-up.
            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case (OPEN_NEW_ACTIVITY):
                //we came back from the Settings activity let's create a new URL
                //and refresh the data
                url = getRemoteUrl(Testo.TEMPERATURE);
                connect(url);
                // On a first run onCreate had no address and started no polling: start it now.
                if (mRefreshHandler == null) {
                    mRefreshHandler = new Handler();
                    // Posts the checker with a delay instead of running it, because connect above
                    // has already fetched the data.
                    mRefreshHandler.postDelayed(mStatusChecker, REFRESH_INTERVAL);
                }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array means the permission request was interrupted, so the first
                // entry is read only when one exists.
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
                break;
        }
    }

    /**
     * Sends one asynchronous GET to the trimmed URL. The handler runs later, and the captured type
     * decides whether it rebuilds the pager or opens the alarm screen.
     */
    public void connect(String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(DEFAULT_TIMEOUT);
        // the type getRemoteUrl set for this request; another request may change the field first
        final String requestType = type;
        client.get(url.trim(), new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Decodes the whole body as UTF-8 before Gson parses it as a JSON array.
                    String result = new String(responseBody, "UTF-8");

                    Gson gson = new Gson();

                    // Branches on the type as it stood when the request was sent. getRemoteUrl
                    // sets it, and the ALARM mode overwrites the configured device type with
                    // "ALARM". A null type makes the switch throw, which lands in the catch below.
                    switch (requestType) {
                        case Testo.FT_105:
                            // A body that is not a JSON array of sensor objects throws here,
                            // before letture is touched, and reaches the catch.
                            FT105L ft105_data[] = gson.fromJson(result, FT105L[].class);
                            // cleared only once the body has parsed
                            letture.clear();
                            ft105list = Arrays.asList(ft105_data);
                            for (FT105L sensor : ft105list) {
                                Lettura lettura = new Lettura();
                                lettura.setSensorName(sensor.getSensor_id());
                                lettura.setDescrizione(sensor.getDescrizione());
                                lettura.setTemperature(sensor.getUltima_lettura_temperatura());
                                lettura.setHumidity(sensor.getUltima_lettura_umidita());
                                // The sensor data carries no position, so latitude and longitude
                                // are set to 0.
                                lettura.setLatitude(0);
                                lettura.setLongitude(0);
                                // formatDate returns null when the date text does not match
                                // sdfInput, so the reading then has no date.
                                lettura.setDate(formatDate(sensor.getUltima_lettura_date()));
                                lettura.setTemperatureStatus(sensor.getTemperatura_status());
                                lettura.setHumidityStatus(sensor.getUmidita_status());

                                letture.add(lettura);
                            }

                            // Readings are stored, while the db_store setting is on, before the
                            // pager is rebuilt from the same list.
                            if (FT2500Application.i().getPreferences().getDbStore())
                                FT2500Application.i().getDatabaseHelper().addLetture(letture);
                            reloadAllData();



                            break;
                        case Testo.FT_2500:
                            // Same mapping as the FT_105 branch and the same FT105L type, except
                            // that no description is copied.
                            FT105L ft2500_data[] = gson.fromJson(result, FT105L[].class);
                            letture.clear();
                            ft2500list = Arrays.asList(ft2500_data);
                            for (FT105L sensor : ft2500list) {
                                Lettura lettura = new Lettura();
                                lettura.setSensorName(sensor.getSensor_id());
                                lettura.setTemperature(sensor.getUltima_lettura_temperatura());
                                lettura.setHumidity(sensor.getUltima_lettura_umidita());
                                lettura.setLatitude(0);
                                lettura.setLongitude(0);
                                lettura.setDate(formatDate(sensor.getUltima_lettura_date()));
                                lettura.setTemperatureStatus(sensor.getTemperatura_status());
                                lettura.setHumidityStatus(sensor.getUmidita_status());

                                letture.add(lettura);
                            }

                            if (FT2500Application.i().getPreferences().getDbStore())
                                FT2500Application.i().getDatabaseHelper().addLetture(letture);
                            reloadAllData();

                            break;
                        case Testo.ALARM:
                            alarms.clear();

                            Alarm alarm_data[] = gson.fromJson(result, Alarm[].class);
                            // keep a modifiable list so the next clear() works
                            alarms = new ArrayList<>(Arrays.asList(alarm_data));
                            // Looks up the alarm for the current page's sensor and opens the alarm
                            // screen if one matches.
                            openAlarm();

                            break;
                        // Any other configured type parses nothing and leaves the pager unchanged.
                        default:
                            break;
                    }

                } catch (Exception exception) {
                    // Catches parse errors and any exception from the branches above, including
                    // from openAlarm and the database save, and offers the settings screen.
                    showAlert("Error Occured [Server's JSON response might be invalid]!");
                    exception.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Runs for failed status codes, timeouts and connection errors, before any list is
                // changed.
                showAlert("Error Occured [Server's JSON response might be invalid]! Open Settings to check Server IP");
                e.printStackTrace();
            }
        });
    }

    private String getRemoteUrl(String mode) {
        StringBuilder sb = new StringBuilder(50);

        PreferencesManager pref = FT2500Application.i().getPreferences();

        ip = pref.getIpAddress();
        port = pref.getPortNumber();
        type = pref.getType();

        if (ip != null && ip.length() > 0) {
            sb.append("http://").append(ip).append(":").append(port);
        }

        switch (mode) {
            case Testo.TEMPERATURE:
                sb.append("/sensors");
                break;
            case Testo.ALARM:
                sb.append("/alarms");
                type = Testo.ALARM;
                break;
            default:
                break;
        }

        return sb.toString();
    }

    private void reloadAllData() {
        // A new adapter over the same letture list is built each time so the pager shows the
        // refilled data.
        LetturaAdapter adapter = new LetturaAdapter(MainActivity.this, letture);
        viewPager.setAdapter(adapter);
        // A new adapter shows the first page again without calling onPageSelected.
        currentLettura = null;
    }


    /**
     * Captures the whole window as a JPEG in the root of external storage, named after the current
     * time. Returns the file, or null if any step throws.
     */
    private File takeScreenshot() {
        Date now = new Date();
        CharSequence name = DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {
            String path = Environment.getExternalStorageDirectory().toString() + "/" + name + ".jpg";
            View v = getWindow().getDecorView().getRootView();
            v.setDrawingCacheEnabled(true);
            // The cached bitmap is copied before the cache is disabled, because disabling the
            // cache destroys it.
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);
            File imageFile = new File(path);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            return imageFile;

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Started for a result so that onActivityResult rebuilds the URL and reloads when settings
     * close.
     */
    public void openSettings() {
        startActivityForResult(new Intent(this, SettingsActivity.class), OPEN_NEW_ACTIVITY);
    }

    /**
     * Each run rebuilds the URL from the current preferences, fetches, and posts itself again on
     * mRefreshHandler after REFRESH_INTERVAL.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {

                // Resets type from preferences, so a poll after an alarm request returns to sensor
                // parsing.
                url = getRemoteUrl(Testo.TEMPERATURE);
                connect(url);

            } finally {
                // 100% guarantee that this always happens, even if
                // your update method throws an exception
                mRefreshHandler.postDelayed(mStatusChecker, REFRESH_INTERVAL);
            }
        }
    };

    void startRepeatingTask() {
        // Runs the first fetch at once on the calling thread; the finally block in run schedules
        // the rest, so mRefreshHandler must be set before this call.
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        // the handler only exists once a server address was configured
        if (mRefreshHandler != null) {
            mRefreshHandler.removeCallbacks(mStatusChecker);
        }
    }

    /**
     * Parses the server text with sdfInput, formats it as dd/MM/yyyy HH:mm:ss and parses that
     * back, which gives the same instant to the second. Any failure, including null input, is
     * printed and returns null.
     */
    public Date formatDate(String oldDateString) {
        Date date = null;

        try {
            Date toNewFormat = sdfInput.parse(oldDateString);
            String newDateString = sdfOutput.format(toNewFormat);
            date = new Date(sdfOutput.parse(newDateString).getTime());
        } catch (Exception e) {
            System.out.println(e);
        }

        return date;
    }

    /**
     * Linear scan that returns the first alarm whose sensor_id equals the given name, or null when
     * none matches or the list is empty.
     */
    public Alarm findAlarmBySensor(String sensor) {
        for (Alarm a : alarms) {
            if (a.sensor_id.equals(sensor)) return a;
        }
        return null;
    }

    /**
     * Used by both failure paths of connect. Each button finishes this activity, and Yes first
     * opens the settings screen for a result.
     */
    public void showAlert(String msg) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Error Message")
                .setMessage(msg)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openSettings();
                        finish();
                    }
                })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                .show();
    }

}
