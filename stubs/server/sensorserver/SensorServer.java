/*
 * Stand-in for the sensor server that the app polls, which can't be had here. It serves the
 * sensors and alarms of a data file (stubs/server/sensors.json by default) on 127.0.0.1 only:
 *   GET  /sensors      the sensors' last readings, a JSON array
 *   GET  /alarms       the alarms, a JSON array
 *   POST /alarms/save  a JSON alarm, replacing the stored alarm of its sensor_id
 *   POST /register     the form name, platform, registration_id; {"status":"ok"} when an id came
 * Start it alone: mvn -q test-compile exec:java -Dexec.mainClass=sensorserver.SensorServer
 *   -Dexec.classpathScope=test -Dexec.args="PORT [DATA_FILE]"
 */
package sensorserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SensorServer
{
    private final HttpServer server;
    private final JsonElement sensors;
    private final JsonArray alarms;
    /** The path of each request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The registration ids that came to /register. */
    public final List<String> registrations = Collections.synchronizedList(new ArrayList<String>());

    public SensorServer(int port, File data) throws IOException
    {
        try (Reader reader = new FileReader(data, StandardCharsets.UTF_8))
        {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            sensors = json.get("sensors");
            alarms = json.getAsJsonArray("alarms");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sensors", exchange -> send(exchange, sensors.toString()));
        server.createContext("/alarms", exchange -> send(exchange, getAlarms().toString()));
        server.createContext("/alarms/save", exchange -> send(exchange, saveAlarm(read(exchange))));
        server.createContext("/register", exchange -> send(exchange, register(read(exchange))));
        server.start();
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    /** A copy of the stored alarms. */
    public synchronized JsonArray getAlarms()
    {
        return alarms.deepCopy();
    }

    private synchronized String saveAlarm(String body)
    {
        JsonObject alarm = JsonParser.parseString(body).getAsJsonObject();
        String sensorId = alarm.get("sensor_id").getAsString();
        for (int i = 0; i < alarms.size(); i++)
        {
            if (alarms.get(i).getAsJsonObject().get("sensor_id").getAsString().equals(sensorId))
            {
                alarms.set(i, alarm);
                return "{\"status\":\"ok\"}";
            }
        }
        alarms.add(alarm);
        return "{\"status\":\"ok\"}";
    }

    private String register(String form)
    {
        for (String pair : form.split("&"))
        {
            String[] field = pair.split("=", 2);
            if (field.length == 2 && field[0].equals("registration_id") && !field[1].isEmpty())
            {
                registrations.add(URLDecoder.decode(field[1], StandardCharsets.UTF_8));
                return "{\"status\":\"ok\"}";
            }
        }
        return "{\"status\":\"error\"}";
    }

    private String read(HttpExchange exchange) throws IOException
    {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private void send(HttpExchange exchange, String body) throws IOException
    {
        requests.add(exchange.getRequestURI().getPath());
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException
    {
        SensorServer server = new SensorServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/server/sensors.json"));
        System.out.println("Sensor server listening on http://127.0.0.1:" + server.getPort());
    }
}
