/*
 * Shows the alarm thresholds for one sensor and sends the edited values to a server when back is
 * pressed. onCreate reads a Lettura and an Alarm from the starting intent and loads the alarm's
 * temperature and humidity ranges and its enabled flag into pickers and a checkbox. On back, the
 * picker values are read back into the same Alarm object. That object is serialised to JSON with
 * Gson and posted to a URL built from the stored IP and port.
 */
package prirerio.com.prirerio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import prirerio.com.prirerio.FT2500Application;
import prirerio.com.prirerio.PreferencesManager;
import prirerio.com.prirerio.R;
import prirerio.com.prirerio.Testo.Testo;
import prirerio.com.prirerio.data.Alarm;
import prirerio.com.prirerio.data.Lettura;

public class AlarmActivity extends Activity
{
    final int minValue;
    final int maxValue;
    private static final String TAG = "AlarmActivity";
    private Lettura lettura;
    private Alarm  alarm;


    private NumberPicker temperatureMinNumberPicker;
    private NumberPicker temperatureMaxNumberPicker;
    private NumberPicker humidityMinNumberPicker;
    private NumberPicker humidityMaxNumberPicker;
    private CheckBox     enable;

    public AlarmActivity()
    {
        this.minValue = -10;
        this.maxValue = 50;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        TextView idSonda;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm);

        // Both extras must be present: the log line below and the picker setup dereference alarm,
        // and the title reads lettura.
        lettura = (Lettura) getIntent().getSerializableExtra("lettura");
        alarm = (Alarm) getIntent().getSerializableExtra("alarm");
        Log.d(TAG, alarm.sensor_id + "|" + alarm.descrizione + "|" + alarm.range_min + "|" + alarm.range_max);
        temperatureMinNumberPicker = findViewById(R.id.temperatureMin);
        temperatureMaxNumberPicker = findViewById(R.id.temperatureMax);
        humidityMinNumberPicker = findViewById(R.id.humidityMin);
        humidityMaxNumberPicker = findViewById(R.id.humidityMax);
        // Temperature pickers hold 0..60 and display the value shifted by -10
        temperatureMinNumberPicker.setMinValue(0);
        temperatureMinNumberPicker.setMaxValue(60);
        temperatureMaxNumberPicker.setMinValue(0);
        temperatureMaxNumberPicker.setMaxValue(60);
        // The stored range is truncated to an int and shifted up by 10. A minimum of 5.7 becomes
        // picker value 15 and displays as 5.
        temperatureMinNumberPicker.setValue(alarm.range_min.intValue() + 10);
        temperatureMinNumberPicker.setFormatter(new NumberPicker.Formatter()
        {
            @Override
            public String format(int i)
            {
                return Integer.toString(i - 10);
            }
        });
        temperatureMaxNumberPicker.setValue(alarm.range_max.intValue() + 10);
        temperatureMaxNumberPicker.setFormatter(new NumberPicker.Formatter()
        {
            @Override
            public String format(int i)
            {
                return Integer.toString(i - 10);
            }
        });
        humidityMinNumberPicker.setMinValue(0);
        humidityMinNumberPicker.setMaxValue(100);
        humidityMaxNumberPicker.setMinValue(0);
        humidityMaxNumberPicker.setMaxValue(100);
        // Humidity pickers show the raw percentage from 0 to 100 with no offset, and the stored
        // ranges are truncated to whole numbers.
        humidityMinNumberPicker.setValue(alarm.range_min_urt.intValue());
        humidityMaxNumberPicker.setValue(alarm.range_max_urt.intValue());

        idSonda = findViewById(R.id.idSonda);
        enable = findViewById(R.id.enable);
        // The description is preferred as the title; the sensor name is the fallback when the
        // description is null or empty.
        if (lettura.getDescrizione() != null && lettura.getDescrizione().length() > 0)
            idSonda.setText(lettura.getDescrizione());
        else
            idSonda.setText(lettura.getSensorName());
        enable.setChecked(alarm.isEnable_alarm());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A save is sent on every back press, but the request is only started here. super still
        // handles the key, so the activity may close before the response arrives.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            connect(getRemoteUrl(Testo.ALARM));
            Log.d(this.getClass().getName(), "back button pressed");
        }
        return super.onKeyDown(keyCode, event);
    }


    private String getRemoteUrl(String title)
    {
        StringBuilder sb;
        String ip;
        String port;

        sb = new StringBuilder();
        PreferencesManager preferencesManager = FT2500Application.i().getPreferences();
        ip = preferencesManager.getIpAddress();
        port = preferencesManager.getPortNumber();

        if (ip != null && ip.length() > 0)
        {
            sb.append("http://").append(ip);
            sb.append(":");
            sb.append(port);
        }
        switch (title)
        {
            case Testo.TEMPERATURE:
                sb.append("/sensors");
                break;
            case Testo.ALARM:
                sb.append("/alarms/save");
                break;
        }
        return sb.toString();
    }


    public void connect(String url)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        Gson gson = new Gson();
        String s;
        int temperatureMin;
        int temperatureMax;
        int humidityMin;
        int humidityMax;
        StringEntity entity;

        // Undoes the display offset, so picker value 15 becomes 5 degrees. The results are written
        // as doubles into the Alarm received from the intent.
        temperatureMin = temperatureMinNumberPicker.getValue() - 10;
        temperatureMax = temperatureMaxNumberPicker.getValue() - 10;
        humidityMin = humidityMinNumberPicker.getValue();
        humidityMax = humidityMaxNumberPicker.getValue();
        alarm.setRange_min((double) temperatureMin);
        alarm.setRange_max((double) temperatureMax);
        alarm.setRange_min_urt((double) humidityMin);
        alarm.setRange_max_urt((double) humidityMax);
        alarm.setEnable_alarm(enable.isChecked());


        // The JSON is built from the whole Alarm object, so every field Gson serialises is sent,
        // not only the edited ones.
        s = gson.toJson(alarm);
        Log.d(TAG, s);
        try
        {
            entity = new StringEntity(s);
        } catch (Exception ex)
        {
            entity = null;
        }

        // The post runs asynchronously. On success the handler only logs the body; on failure it
        // shows a toast using the application context.
        client.post(getApplicationContext(), url.trim(), entity, "application/json", new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                try
                {
                    Log.d("HTTP", "onSuccess: " + new String(responseBody, "UTF-8"));
                }
                catch (Exception ex)
                {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                Toast.makeText(AlarmActivity.this.getApplicationContext(), "Error Occured [Server's JSON response might be invalid]!", Toast.LENGTH_LONG).show();
                error.printStackTrace();
            }
        });
    }

}
