/*
 * Sends form POSTs and reads their replies. postData builds the urlencoded body with the session
 * number first. It opens the URL through resolve, so a "server" system property can redirect every
 * call, and decodes the reply with read. UploadFileTool uses resolve and read the same way.
 */
package helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

import pub.App;

/**
 * HTTP 表单提交
 */
public class HttpHelper {

	/**
	 * With the system property "server" set (e.g. http://127.0.0.1:8080), that base with this URL's
	 * path; otherwise the URL itself.
	 */
	public static URL resolve(String url) throws IOException {
		String server = System.getProperty("server");
		return StringUtils.isEmpty(server) ? new URL(url) : new URL(server + new URL(url).getFile());
	}

	/**
	 * POSTs params and the session number (App.GetsessionNo) as a UTF-8 form; returns the reply.
	 */
	public static String postData(String url, List<NameValuePair> params) throws IOException {
		StringBuilder form = new StringBuilder("sessionNo=").append(URLEncoder.encode(App.GetsessionNo(), "UTF-8"));
		for (NameValuePair p : params) {
			// A null value is sent as an empty one.
			String value = p.getValue() == null ? "" : p.getValue();
			form.append('&').append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) resolve(url).openConnection();
		// Allows 15 seconds each to connect and to wait for data; a timeout surfaces as an
		// IOException.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		// Enabling output makes HttpURLConnection send a POST.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		// A non-success status makes getInputStream throw, so callers see an exception, not the
		// error body.
		return read(conn.getInputStream());
	}

	/** The stream's bytes as UTF-8 text. */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads to the end of the stream, then decodes all at once, so multibyte characters split
		// across reads stay whole.
		for (int n; (n = in.read(buf)) != -1;)
			bos.write(buf, 0, n);
		in.close();
		return bos.toString("UTF-8");
	}
}
