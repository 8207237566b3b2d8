/*
 * HTTP helper that resolves relative paths against a base URL, fetches text, JSON or XML,
 * downloads files and uploads multipart forms. getText, getJSON and getXML go through execute,
 * which uses Apache DefaultHttpClient. The getTextNew and getJSONNew variants go through
 * executeNew, which uses HttpURLConnection with a UTF-8 form body. Overloads with no method
 * argument use GET when no parameters are given and POST when they are. Most failures are logged
 * and returned as null, false, -1 or an empty string, while downloadFile throws. The only shared
 * state is _baseUrl, which formatUrl reads on every call.
 */
package prirerio.com.prirerio.net;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WebServiceClient {

	public enum Method {GET, POST, PUT}

	/**
	 * When empty, formatUrl passes paths through unchanged, so callers must supply full URLs.
	 */
	private String _baseUrl = "";

	public WebServiceClient() {

	}

	public WebServiceClient(String baseUrl) {
		setBaseUrl(baseUrl);
	}

	public WebServiceClient(String baseUrl, String username, String password) {
		setBaseUrl(baseUrl);
	}

	public void setBaseUrl (String baseUrl) {
		_baseUrl = baseUrl;
	}

	public String getText(String fileName) {
		return getText(fileName, null, Method.GET);
	}

	/**
	 * The parameters are sent as a URL-encoded POST body, not as a query string.
	 */
	public String getText(String fileName, List<NameValuePair> get) {
		return getText(fileName, get, Method.POST);
	}

	public String getText(String fileName, List<NameValuePair> get, Method method) {
		return execute(fileName, get, method);
	}

	/**
	 * Unlike getText, this returns an empty string rather than null on failure or on a status
	 * other than 200.
	 */
	public String getTextNew(String fileName, HashMap<String,String> get, Method method) {
		return executeNew(fileName, get, method);
	}

	public String getBaseUrl() {
		return _baseUrl;
	}

	public JSONObject getJSON (String fileName) {
		return getJSON (fileName, null, Method.GET);
	}

	public JSONObject getJSON (String fileName, List<NameValuePair> get) {
		return getJSON (fileName, get, Method.POST);
	}

	/**
	 * Returns null when the request fails or the body does not parse as a JSON object; a top-level
	 * JSON array also fails here.
	 */
	public JSONObject getJSON (String fileName, List<NameValuePair> get, Method method) {
		JSONObject json = null;
		String jsonStr = getText (fileName, get, method);

		if (jsonStr != null) {
			try {
				json = new JSONObject(new JSONTokener(jsonStr));
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d(getClass().getName(), "JSONTokener Error: " + e.getMessage());
				json = null;
			} catch (Exception e) {
				Log.d(getClass().getName(), e.getMessage());
				json = null;
			}
		}

		return json;
	}

	public JSONObject getJSONNew (String fileName, HashMap<String, String> get) {
		return getJSONNew (fileName, get, Method.POST);
	}

	/**
	 * executeNew yields "" on failure, so the null check passes. The JSONObject constructor then
	 * rejects the empty text and the catch turns the result into null.
	 */
	public JSONObject getJSONNew (String fileName, HashMap<String,String> get, Method method) {
		JSONObject json = null;
		String jsonStr = getTextNew(fileName, get, method);

		if (jsonStr != null) {
			try {
				json = new JSONObject(new JSONTokener(jsonStr));
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d(getClass().getName(), "JSONTokener Error: " + e.getMessage());
				json = null;
			} catch (Exception e) {
				Log.d(getClass().getName(), e.getMessage());
				json = null;
			}
		}

		return json;
	}

	public Document getXML(String fileName) {
		return getXML (fileName, null, Method.GET);
	}

	public Document getXML(String fileName, List<NameValuePair> get) {
		return getXML (fileName, get, Method.POST);
	}

	/**
	 * Returns null when the request fails or the XML cannot be parsed; parse errors are only
	 * printed.
	 */
	public Document getXML(String fileName, List<NameValuePair> get, Method method) {
		Document doc = null;
		String xmlStr = getText (fileName, get, method);
		DocumentBuilder db = null;

		if (xmlStr != null) {
			try {
				db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlStr));

			try {
				doc = db.parse(is);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return doc;
	}

	/**
	 * The URL is used as given, without the base URL. The returned stream belongs to the caller,
	 * who must close it. A malformed URL or an I/O error yields null.
	 */
	public InputStream getRemoteFileStream(String url) {
		URL urlObject;
		InputStream inputStream = null;

		try {
			urlObject = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}

		try {
			HttpURLConnection connection = (HttpURLConnection) urlObject.openConnection();
			connection.setDoInput(true);
			connection.connect();
			inputStream = connection.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return inputStream;
	}

	public boolean download(String url, String targetPath) {
		return download(url, targetPath, null, null);
	}

	public boolean download(String url, String targetPath, Handler progressHandler) {
		return download(url, targetPath, null, progressHandler);
	}

	public boolean download(String url, String targetPath, String filename) {
		return download(url, targetPath, filename, null);
	}

	/**
	 * The whole body is buffered in memory and written to the file only after the last byte is
	 * read. Any exception makes the call return false.
	 */
	public boolean download(String url, String targetPath, String filename, Handler progressHandler) {
		try {
			URL fileUrl = new URL(formatUrl(url));

			if (filename == null || filename.length() <= 0) {
				// the last segment of the path, without the folders above it or the query
				filename = new File(fileUrl.getPath()).getName();
			}

			if (filename == null || filename.length() <= 0) {
				throw new Exception("EMPTY_FILENAME_NOT_ALLOWED");
			}

			File path = new File(targetPath);
			// The result of mkdirs is ignored; the exists check that follows is what detects a
			// failure to create the directory.
			path.mkdirs();

			if (!path.exists()) {
				throw new Exception("MISSING_TARGET_PATH");
			}

			File targetFile = new File(path, filename);

			URLConnection connection = fileUrl.openConnection();
			InputStream input = connection.getInputStream();
			BufferedInputStream bufferedInput = new BufferedInputStream(input);
			ByteArrayBuffer byteBuffer = new ByteArrayBuffer(100);
			int current = 0;
			// This is -1 when the server sends no length, which suppresses the progress fields
			// below.
			int totalLength = connection.getContentLength();

			while((current = bufferedInput.read()) != -1) {
				byteBuffer.append((byte) current);

				// A progress message goes out every 100 bytes, sent to the handler's own looper;
				// a 250-byte file reports at 100 and 200. When the length is unknown (-1) the
				// bundle is empty.
				if (progressHandler != null && (byteBuffer.length() % 100) == 0) {
					Message msg = progressHandler.obtainMessage();
					Bundle bundle = new Bundle();

					if (totalLength > 0) {
						bundle.putInt("total", totalLength);
						bundle.putInt("step", byteBuffer.length());
						bundle.putBoolean("working", true);
					}

					msg.setData(bundle);
					progressHandler.sendMessage(msg);
				}
			}
			bufferedInput.close();

			FileOutputStream fos = new FileOutputStream(targetFile);
			try {
				fos.write(byteBuffer.toByteArray());
			} finally {
				fos.close();
			}

			// When the length is known, the closing message has total and step set to 0 and
			// working set to false. Otherwise its bundle is empty, like the progress messages.
			if (progressHandler != null) {
				Message msg = progressHandler.obtainMessage();
				Bundle bundle = new Bundle();

				if (totalLength > 0) {
					bundle.putInt("total", 0);
					bundle.putInt("step", 0);
					bundle.putBoolean("working", false);
				}

				msg.setData(bundle);
				progressHandler.sendMessage(msg);
			}

			// The result reflects only that the file exists after the write.
			return targetFile.exists();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Streams the body in 4 KiB chunks straight to the given path, without the base URL. It uses a
	 * 10-second connect timeout, and any error is thrown to the caller.
	 */
	public void downloadFile(String fileURL, String targetFile) throws Exception {
		URL url = new URL(fileURL);
		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();

		httpConn.setDoInput(true);
		httpConn.setConnectTimeout(10000);
		httpConn.connect();
		InputStream input = httpConn.getInputStream();
		FileOutputStream fos = new FileOutputStream(targetFile);
		byte[] buffer = new byte[4096];
		int readCount = 0;

		try {
			while ((readCount = input.read(buffer)) != -1) {
				fos.write(buffer, 0, readCount);
			}

			fos.flush();
		} finally {
			input.close();
			fos.close();
		}
	}

	/**
	 * Saves into a "Content" folder under the external storage root, creating it if needed. Only
	 * IOException is caught; other exceptions reach the caller.
	 */
	public void DownloadFromUrl(String DownloadUrl, String file) {
		try {
			File ContentDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Content");

			if (!ContentDirectory.exists()) {
				ContentDirectory.mkdirs();
			}

			URL url = new URL(DownloadUrl);
			File files = new File(ContentDirectory,file);

			long startTime = System.currentTimeMillis();
			Log.d("DownloadManager", "download begining");
			Log.d("DownloadManager", "download url:" + url);
			Log.d("DownloadManager", "downloaded file name:" + file);

		/* Open a connection to that URL. */
			URLConnection ucon = url.openConnection();

		/*
		 * Define InputStreams to read from the URLConnection.
		 */
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

		/*
		 * Read bytes to the Buffer until there is nothing more to read(-1).
		 */
			ByteArrayBuffer baf = new ByteArrayBuffer(5000);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			bis.close();


		/* Write the bytes read to the target file. */
			FileOutputStream fos = new FileOutputStream(files);
			fos.write(baf.toByteArray());
			fos.flush();
			fos.close();
			Log.d("DownloadManager", "download ready in"
				+ ((System.currentTimeMillis() - startTime) / 1000)
				+ " sec");

		} catch (IOException e) {
			Log.d("DownloadManager", "Error: " + e);
		}
	}

	/**
	 * Posts one local file as a single multipart part named formName, with the full local path as
	 * its filename. Returns the HTTP status code, or -1 on any exception.
	 */
	public int upload (String fileName, String filePath, String formName) {
		FileInputStream fileInputStream = null;
		URL url = null;
		final String twoHyphens = "--";
		final String boundary = "*****";
		final String lineEnd = "\r\n";
		DataOutputStream outputStream = null;
		int responseCode = 0;

		try {
			File sourceFile = new File(filePath);

			fileInputStream = new FileInputStream(sourceFile);
			url = new URL(formatUrl(fileName, true));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			outputStream = new DataOutputStream(conn.getOutputStream());
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"" + formName + "\";"
					+ "filename=\"" + filePath + "\""
					+ lineEnd);
			outputStream.writeBytes(lineEnd);

			int maxBufferSize = 1024*1024;
			// For a regular file, available() gives the bytes left. A 3 MiB file is read as three
			// 1 MiB chunks; then available() is 0, read returns 0 and the loop ends.
			int bytesAvailable = Math.min(fileInputStream.available(), maxBufferSize);

			byte[] buffer = new byte[bytesAvailable];

			int bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);

			while (bytesRead > 0) {
				outputStream.write(buffer, 0, bytesAvailable);
				bytesAvailable = Math.min(fileInputStream.available(), maxBufferSize);

				bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
			}

			// The closing delimiter "--*****--" must be written before getResponseCode, which
			// sends the request and waits for the status.
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

			// Responses from the server (code and message)
			responseCode = conn.getResponseCode();
			String serverResponseMessage = conn.getResponseMessage();

			Log.i("WEBCLIENT", String.format("Upload %s returned %s %s", filePath, responseCode, serverResponseMessage));

			fileInputStream.close();
			outputStream.flush();
			outputStream.close();
			outputStream = null;
		} catch (Exception ex) {
			responseCode = -1;
			ex.printStackTrace();
		}
		return responseCode;
	}

	/**
	 * Same multipart format as the file variant, but the bytes come from the caller's stream. On
	 * success this method closes that stream.
	 */
	public int upload (String fileName, InputStream inputStream, String filePath, String formName) {
		URL url = null;
		final String twoHyphens = "--";
		final String boundary = "*****";
		final String lineEnd = "\r\n";
		DataOutputStream outputStream = null;
		int responseCode = 0;

		try {
			url = new URL(formatUrl(fileName));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			outputStream = new DataOutputStream(conn.getOutputStream());
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"" + formName + "\";"
					+ "filename=\"" + filePath + "\""
					+ lineEnd);
			outputStream.writeBytes(lineEnd);

			int maxBufferSize = 1024*1024;
			// Reads up to 1 MiB at a time until the end of the stream (-1); a network stream's
			// available() may be 0 before its end, so it doesn't size the reads.
			byte[] buffer = new byte[maxBufferSize];

			int bytesRead = inputStream.read(buffer, 0, maxBufferSize);

			while (bytesRead > 0) {
				outputStream.write(buffer, 0, bytesRead);

				bytesRead = inputStream.read(buffer, 0, maxBufferSize);
			}

			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

			// Responses from the server (code and message)
			responseCode = conn.getResponseCode();
			String serverResponseMessage = conn.getResponseMessage();

			Log.i("WEBCLIENT", String.format("Upload returned %s %s", responseCode, serverResponseMessage));

			inputStream.close();
			outputStream.flush();
			outputStream.close();
			outputStream = null;
		} catch (Exception ex) {
			responseCode = -1;
			ex.printStackTrace();
		}
		return responseCode;
	}

	private String execute(String url) {
		return execute(url, null, Method.GET);
	}


	private String execute(String url, List<NameValuePair> getParams) {
		return execute(url, getParams, Method.POST);
	}

	/**
	 * Uses 5-second connect and read timeouts. POST and PUT send the parameters as a URL-encoded
	 * form entity, while GET appends them as a query string. The body is returned whatever the
	 * status code, and any exception yields null.
	 */
	private String execute(String url, List<NameValuePair> getParams, Method method) {

		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
			URL formattedUrl = new URL(formatUrl(url));
			HttpResponse httpResponse;
			HttpContext httpContext = new BasicHttpContext();
			// getPort is -1 when the URL has no explicit port, and HttpHost then uses the scheme's
			// default port.
			HttpHost targetHost = new HttpHost(
					formattedUrl.getHost(),
					formattedUrl.getPort(),
					formattedUrl.getProtocol()
			);
			HttpRequestBase httpRequest;

			switch (method) {
				case POST:
					httpRequest = new HttpPost(formattedUrl.toString());

					if (getParams != null)
						((HttpPost) httpRequest).setEntity(new UrlEncodedFormEntity(getParams));
					break;
				case PUT:
					httpRequest = new HttpPut(formattedUrl.toString());

					if (getParams != null)
						((HttpPut) httpRequest).setEntity(new UrlEncodedFormEntity(getParams));
					break;
				default:
					String paramUrl = formattedUrl.toString();

					if (getParams != null) {
						for (int i=0; i<getParams.size(); i++) {
							paramUrl = paramUrl.concat((i > 0 ? "&" : "?") + getParams.get(i).getName() + "=" + URLEncoder.encode(getParams.get(i).getValue()));
						}
					}

					httpRequest = new HttpGet(paramUrl);
					break;
			}

			httpResponse = client.execute(targetHost, httpRequest, httpContext);
			HttpEntity httpEntity = httpResponse.getEntity();

			return EntityUtils.toString(httpEntity);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.d(getClass().getName(), "Error: " + e.getMessage());
			return null;
		} catch (IOException e1) {
			e1.printStackTrace();
			Log.d(getClass().getName(), "Error: " + e1.getMessage());
			return null;
		} catch (Exception e2) {
			e2.printStackTrace();
			Log.d(getClass().getName(), "Error: " + e2.getMessage());
			return null;
		}
	}

	/**
	 * The parameters are written as the request body for whichever method is given. A null map
	 * makes getPostDataString throw, and the catch then leaves the result empty. Only a 200
	 * response fills the result; any other status returns "".
	 */
	private String executeNew (String url, HashMap<String,String> getParams, Method method) {
		String res = "";

		try {
			URL obj = new URL(formatUrl(url));
			HttpURLConnection conn = (HttpURLConnection) obj.openConnection();

			conn.setReadTimeout(15000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod(method.name());
			conn.setDoInput(true);
			conn.setDoOutput(true);

			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

			writer.write(getPostDataString(getParams));
			writer.flush();
			writer.close();
			os.close();

			int responseCode = conn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				String line;
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

				// readLine drops line breaks, so a multi-line body comes back joined without
				// separators.
				while ((line = br.readLine()) != null) {
					res += line;
				}
				br.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	public String formatUrl (String s) {
		return formatUrl(s, false);
	}

	private String formatUrl(String targetUrl, boolean absoluteURI) {
		String url = _baseUrl.length() > 0 ? _baseUrl : "";

		if (url.length() > 0) {
			if (url.endsWith("/") && targetUrl.startsWith("/"))
				targetUrl = targetUrl.substring(1);
			else if (!url.endsWith("/") && !targetUrl.startsWith("/"))
				targetUrl = "/" + targetUrl;

			url = url.concat(targetUrl);
		} else {
			url = targetUrl;
		}

		return url;
	}

	/**
	 * Pairs follow HashMap iteration order, not insertion order. For example, {"a":"1 2"} becomes
	 * "a=1+2". A null key or value makes URLEncoder throw.
	 */
	private String getPostDataString(HashMap<String, String> params)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}

		return result.toString();
	}
}
