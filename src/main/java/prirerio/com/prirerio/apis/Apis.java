/*
 * Holds a sensor map and a list of recent readings, and registers the device with a server over
 * HTTP through a WebServiceClient. Before each request the client's base URL is rebuilt from the
 * stored preferences, so a changed address or port takes effect on the next call.
 */
package prirerio.com.prirerio.apis;

import android.os.Build;
import android.text.TextUtils;

import prirerio.com.prirerio.FT2500Application;
import prirerio.com.prirerio.PreferencesManager;
import prirerio.com.prirerio.data.Lettura;
import prirerio.com.prirerio.data.Sensor;
import prirerio.com.prirerio.net.WebServiceClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class Apis {
    private static final String DEFAULT_BASE_ADDRESS = "192.168.1.101";
    private static final int DEFAULT_BASE_PORT = 8080;
    /**
     * The TreeMap keeps sensors in ascending id order, which getSensors passes on.
     */
    Map<Long, Sensor> sensors = new TreeMap<>();

    public WebServiceClient client = new WebServiceClient();
    private static void applyServerSettings(WebServiceClient client) {
        PreferencesManager prefs = FT2500Application.i().getPreferences();
        String ipAddress = prefs.getIpAddress();
        String serverUrl = "http://" + (TextUtils.isEmpty(ipAddress)? DEFAULT_BASE_ADDRESS: ipAddress.replace("/", "")) + ":" + prefs.getPortNumber();
        client.setBaseUrl(serverUrl);
    }

    public List<Lettura> ultimeLetture;

    public Apis() {
        sensors = new TreeMap<Long, Sensor>();
        ultimeLetture = new ArrayList<Lettura>();
    }

    public List<Sensor> getSensors() {
        // Returns a new list, so adding or removing entries in it leaves the map unchanged.
        return new ArrayList<Sensor>(sensors.values());
    }

    public boolean register(String registrationId) {
        applyServerSettings(client);
        HashMap<String, String> map = new HashMap<>();
        map.put("name", Build.MODEL);
        map.put("platform", "Android");
        map.put("registration_id", registrationId);
        // Sends the device model, the platform and the registration id to the register endpoint.
        JSONObject json = client.getJSONNew("register", map);
        // si è verificato un errore di comunicazione, oppure il server non risponde correttamente
        if (json == null) {
            return false;
        }
        // la registrazione è riuscita solo se lo status è "ok"
        if (!"ok".equals(json.optString("status"))) {
            // optString reads a missing status as an empty string, so that case also ends here.
            return false;
        }
        return true;
    }
}
