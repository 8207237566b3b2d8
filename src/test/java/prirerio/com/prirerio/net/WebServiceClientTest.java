/*
 * Checks WebServiceClient against a local HttpServer that echoes each request, covering
 * GET/POST/PUT text, JSON and XML fetches, form posts, downloads, multipart uploads and the values
 * returned when the server is gone. Each test gets a fresh server and client from startServer, and
 * stopServer shuts the server down afterwards. The handler records the last request body in
 * lastBody, so upload tests can inspect exactly what the client sent. Tests compare the client's
 * answers with what the handler builds from the method, URI and body.
 */
package prirerio.com.prirerio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebServiceClientTest {
    private static final String FILE = "S01;4.25;61.5\n";
    private HttpServer server;
    private String base;
    private WebServiceClient client;
    private String lastBody;

    /** Answers each path by its ending: .json and .xml echo the method and body, /file the file. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free loopback port; the real port is read back from the
        // server once it is listening.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The body is read before answering so lastBody holds it even for paths that do not
            // echo it.
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            // The body is pasted into the JSON string unescaped, so a JSON echo only parses while
            // bodies carry no quotes or backslashes; form-encoded bodies keep to that.
            String answer = path.endsWith(".json") ? "{\"method\":\"" + method + "\",\"body\":\"" + lastBody + "\"}"
                    : path.endsWith(".xml") ? "<reading sensor=\"S01\">" + method + "</reading>"
                    : path.equals("/file") ? FILE : method + " " + exchange.getRequestURI() + " " + lastBody;
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        client = new WebServiceClient(base);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The space in "x y" shows form encoding, which turns it into "+" in both query strings and
     * bodies.
     */
    private static final List<NameValuePair> PARAMS = Arrays.asList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "x y"));

    @Test
    public void fetchesTextJsonAndXmlByGetAndPost() throws Exception {
        assertEquals("GET /text ", client.getText("text"));
        // With parameters and no method given, the request goes out as POST, and the leading slash
        // in "/text" still yields a single slash.
        assertEquals("POST /text a=1&b=x+y", client.getText("/text", PARAMS));
        assertEquals("GET /text?a=1&b=x+y ", client.getText("text", PARAMS, WebServiceClient.Method.GET));
        assertEquals("PUT /text a=1&b=x+y", client.getText("text", PARAMS, WebServiceClient.Method.PUT));
        assertEquals("GET", client.getJSON("data.json").getString("method"));
        assertEquals("a=1&b=x+y", client.getJSON("data.json", PARAMS).getString("body"));
        assertEquals("S01", client.getXML("data.xml").getDocumentElement().getAttribute("sensor"));
        assertEquals("POST", client.getXML("data.xml", PARAMS).getDocumentElement().getTextContent());
        assertEquals(base + "/text", client.formatUrl("text"));
        assertEquals("http://host/text", new WebServiceClient("http://host/").formatUrl("/text"));
    }

    @Test
    public void postsAForm() throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("registration_id", "a b&c");
        JSONObject answer = client.getJSONNew("register.json", form);
        assertEquals("POST", answer.getString("method"));
        // "&" inside a value is escaped to %26, so the value stays one field.
        assertEquals("registration_id=a+b%26c", answer.getString("body"));
    }

    @Test
    public void downloadsToFilesAndStreams() throws Exception {
        File target = Files.createTempDirectory("download").toFile();
        assertTrue(client.download("file", target.getPath(), "readings.csv"));
        assertEquals(FILE, Files.readString(new File(target, "readings.csv").toPath()));
        // without a name the file takes the URL's last path segment
        assertTrue(client.download("data/today.csv?day=1", target.getPath()));
        // The query "?day=1" is not part of the derived file name.
        assertTrue(new File(target, "today.csv").exists());
        // progress reaches the handler on its own looper, not on the download's thread
        List<Thread> handled = new ArrayList<>();
        Handler ui = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handled.add(Thread.currentThread());
            }
        };
        Thread worker = new Thread(() -> client.download("file", target.getPath(), "progress.csv", ui));
        worker.start();
        // Joining first means the download and its message posts are done before the paused main
        // looper is run.
        worker.join();
        // Robolectric keeps the main looper paused, so queued messages are handled only when idle
        // runs them here on the test thread.
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element list also requires that exactly one progress message was handled.
        assertEquals(Arrays.asList(Thread.currentThread()), handled);

        client.downloadFile(base + "/file", new File(target, "copy.csv").getPath());
        assertEquals(FILE, Files.readString(new File(target, "copy.csv").toPath()));

        try (InputStream stream = client.getRemoteFileStream(base + "/file")) {
            assertEquals(FILE, new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        }
        client.DownloadFromUrl(base + "/file", "content.csv");
        // DownloadFromUrl writes to a fixed "Content" folder under external storage, not to a
        // folder the caller chooses.
        File content = new File(Environment.getExternalStorageDirectory(), "Content/content.csv");
        assertEquals(FILE, Files.readString(content.toPath()));
    }

    @Test
    public void uploadsAFileAsMultipart() throws Exception {
        File file = File.createTempFile("readings", ".csv");
        Files.writeString(file.toPath(), FILE);
        assertEquals(200, client.upload("upload", file.getPath(), "readings"));
        // The boundary is "*****", and the filename header carries the path exactly as it was
        // passed.
        assertTrue(lastBody, lastBody.startsWith("--*****\r\nContent-Disposition: form-data; name=\"readings\";filename=\"" + file.getPath() + "\"\r\n\r\n" + FILE));
        assertTrue(lastBody.endsWith(FILE + "\r\n--*****--\r\n"));

        // a network stream may report nothing available before its end
        InputStream stream = new FilterInputStream(new ByteArrayInputStream(FILE.getBytes(StandardCharsets.UTF_8))) {
            // Returning 0 means the upload must keep reading until end of stream instead of sizing
            // its copy from available().
            @Override
            public int available() {
                return 0;
            }
        };
        assertEquals(200, client.upload("upload", stream, "readings.csv", "readings"));
        assertTrue(lastBody.contains("filename=\"readings.csv\"\r\n\r\n" + FILE + "\r\n--*****--"));
    }

    @Test
    public void failuresGiveTheDocumentedResults() throws Exception {
        // A plain-text answer that is not JSON gives null, not an exception.
        assertNull(client.getJSON("text"));
        // Stopping the server makes every later call fail to connect, which exercises each
        // method's failure value.
        server.stop(0);
        assertNull(client.getText("text"));
        assertNull(client.getJSON("data.json"));
        // getTextNew reports failure as an empty string, unlike getText, which gives null.
        assertEquals("", client.getTextNew("register.json", new HashMap<>(), WebServiceClient.Method.POST));
        assertNull(client.getJSONNew("register.json", new HashMap<>()));
        assertFalse(client.download("file", Files.createTempDirectory("download").toString(), "x.csv"));
        assertNull(client.getRemoteFileStream(base + "/file"));
        File file = File.createTempFile("readings", ".csv");
        assertEquals(-1, client.upload("upload", file.getPath(), "readings"));
        try {
            // downloadFile is the one method here whose failure reaches the caller as an
            // IOException.
            client.downloadFile(base + "/file", file.getPath());
            fail("downloadFile throws");
        } catch (java.io.IOException expected) {
        }
    }
}
