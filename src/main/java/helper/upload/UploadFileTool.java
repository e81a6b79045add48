/*
 * Uploads one file with form fields as multipart/form-data. The whole head and tail are built
 * before the connection opens so their lengths are known. The file is streamed between them in
 * 8192-byte reads, with progress reported after each, and the JSON reply is parsed into a
 * FileInfo.
 */
package helper.upload;

import helper.HttpHelper;
import helper.JSONHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

/**
 * 文件上传
 */
public class UploadFileTool {

	/**
	 * POSTs params and the file (field "file") as multipart/form-data, telling schedule the bytes of
	 * the file sent since its previous call; the reply is read as a FileInfo.
	 */
	public static FileInfo postFileGetObject(String url, Map<String, String> params, File file,
			Schedule schedule) throws IOException, JSONException {
		FormFile formFile = new FormFile(file.getName(), file, "file",
				URLConnection.guessContentTypeFromName(file.getName()));
		InputStream in = formFile.getInStream();
		// Fails before any connection is opened if the file can't be read.
		if (in == null)
			throw new FileNotFoundException(file.getPath());
		// A random boundary for each upload makes it unlikely to appear in the fields or the file.
		String boundary = UUID.randomUUID().toString();
		StringBuilder head = new StringBuilder();
		// Each field becomes one part; values are written raw as UTF-8, not URL-encoded.
		for (Map.Entry<String, String> en : params.entrySet())
			head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
					.append(en.getKey()).append("\"\r\n\r\n").append(en.getValue()).append("\r\n");
		head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
				.append(formFile.getParameterName()).append("\"; filename=\"").append(formFile.getFileName())
				.append("\"\r\nContent-Type: ").append(formFile.getContentType()).append("\r\n\r\n");
		byte[] headBytes = head.toString().getBytes("UTF-8");
		byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) HttpHelper.resolve(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// A fixed length sends the bytes as they are written, so the progress is real.
		conn.setFixedLengthStreamingMode(headBytes.length + file.length() + tailBytes.length);
		OutputStream out = conn.getOutputStream();
		out.write(headBytes);
		byte[] buf = new byte[8192];
		long sent = 0;
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
			sent += n;
			// The arguments are the file size, this read and the running total. A 20000-byte file
			// read in full buffers gives (20000, 8192, 8192), (20000, 8192, 16384), (20000, 3616,
			// 20000).
			schedule.scheduleing(file.length(), n, sent);
		}
		in.close();
		out.write(tailBytes);
		out.close();
		// The reply is read only after the body is complete.
		return JSONHelper.parseObject(HttpHelper.read(conn.getInputStream()), FileInfo.class);
	}
}
