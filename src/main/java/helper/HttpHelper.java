package helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pub.App;

/**
 * HTTP 表单提交
 */
public class HttpHelper {

	public static final int CONNECT_TIMEOUT = 15000;
	public static final int READ_TIMEOUT = 15000;

	/**
	 * With the system property "server" set (e.g. http://127.0.0.1:8080), returns that base with
	 * this URL's path and query; otherwise the URL unchanged.
	 */
	public static String resolve(String url) {
		String server = System.getProperty("server");
		if (StringUtils.isEmpty(server) || StringUtils.isEmpty(url)) {
			return url;
		}
		server = server.trim();
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		try {
			URL u = new URL(url);
			String file = u.getFile();
			if (StringUtils.isEmpty(file)) {
				file = "/";
			}
			return server + file;
		} catch (MalformedURLException e) {
			return url;
		}
	}

	/**
	 * The session number sent with every request; "" when none can be read.
	 */
	public static String sessionNo() {
		try {
			String s = App.GetsessionNo();
			return s == null ? "" : s;
		} catch (RuntimeException e) {
			// No application context yet.
			return "";
		}
	}

	/**
	 * POSTs params (plus sessionNo) as a UTF-8 form and returns the reply body. The caller's list
	 * is not changed. Throws IOException on a network failure or an HTTP error status.
	 */
	public static String postData(String url, List<NameValuePair> params) throws IOException {
		List<NameValuePair> all = new ArrayList<NameValuePair>();
		boolean hasSession = false;
		if (params != null) {
			for (NameValuePair p : params) {
				if (p == null) {
					continue;
				}
				all.add(p);
				if ("sessionNo".equals(p.getName())) {
					hasSession = true;
				}
			}
		}
		if (!hasSession) {
			all.add(new BasicNameValuePair("sessionNo", sessionNo()));
		}

		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : all) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p.getName(), "UTF-8"));
			sb.append('=');
			sb.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		byte[] body = sb.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
				out.flush();
			} finally {
				out.close();
			}
			return readReply(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The reply body as UTF-8 text; IOException for a status of 400 or more.
	 */
	public static String readReply(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code >= 400) {
			InputStream err = conn.getErrorStream();
			if (err != null) {
				try {
					readAll(err);
				} catch (IOException e) {
					// ignored: the status decides
				}
			}
			throw new IOException("HTTP " + code + " " + conn.getURL());
		}
		InputStream in = conn.getInputStream();
		return readAll(in);
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
