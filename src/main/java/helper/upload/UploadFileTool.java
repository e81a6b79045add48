package helper.upload;

import helper.HttpHelper;
import helper.JSONHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

/**
 * 文件上传: a multipart/form-data POST with real progress.
 */
public class UploadFileTool {

	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	private static final int CHUNK = 8192;

	/**
	 * POSTs params and the file (form field "file") as multipart/form-data, reporting progress to
	 * schedule: scheduleing(fileLength, bytesSinceLastCall, bytesSentSoFar) after each chunk of
	 * the file. The reply JSON is parsed into a FileInfo.
	 */
	public static FileInfo postFileGetObject(String url, Map<String, String> params, File file,
			Schedule schedule) throws IOException, JSONException {
		if (file == null) {
			throw new FileNotFoundException("no file");
		}
		String contentType = URLConnection.guessContentTypeFromName(file.getName());
		FormFile formFile = new FormFile(file.getName(), file, "file", contentType);
		InputStream in = formFile.getInStream();
		if (in == null) {
			throw new FileNotFoundException(file.getPath());
		}
		try {
			Map<String, String> all = new LinkedHashMap<String, String>();
			if (params != null) {
				all.putAll(params);
			}
			if (!all.containsKey("sessionNo")) {
				all.put("sessionNo", HttpHelper.sessionNo());
			}

			String boundary = "----" + UUID.randomUUID().toString().replace("-", "");

			// Everything before the file's bytes.
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (Map.Entry<String, String> en : all.entrySet()) {
				StringBuilder sb = new StringBuilder();
				sb.append(PREFIX).append(boundary).append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"").append(en.getKey())
						.append("\"").append(LINE_END);
				sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
				sb.append(LINE_END);
				sb.append(en.getValue() == null ? "" : en.getValue()).append(LINE_END);
				head.write(sb.toString().getBytes("UTF-8"));
			}
			StringBuilder fh = new StringBuilder();
			fh.append(PREFIX).append(boundary).append(LINE_END);
			fh.append("Content-Disposition: form-data; name=\"")
					.append(formFile.getParameterName()).append("\"; filename=\"")
					.append(formFile.getFileName()).append("\"").append(LINE_END);
			fh.append("Content-Type: ").append(formFile.getContentType()).append(LINE_END);
			fh.append(LINE_END);
			head.write(fh.toString().getBytes("UTF-8"));
			byte[] headBytes = head.toByteArray();
			byte[] tailBytes = (LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8");

			long fileLen = file.length();
			long total = headBytes.length + fileLen + tailBytes.length;

			HttpURLConnection conn = (HttpURLConnection) new URL(HttpHelper.resolve(url))
					.openConnection();
			try {
				conn.setConnectTimeout(HttpHelper.CONNECT_TIMEOUT);
				conn.setReadTimeout(HttpHelper.READ_TIMEOUT);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="
						+ boundary);
				// Fixed length: bytes go out as written, so the progress is real.
				conn.setFixedLengthStreamingMode(total);

				OutputStream out = conn.getOutputStream();
				try {
					out.write(headBytes);
					byte[] buf = new byte[CHUNK];
					long sent = 0;
					int n;
					while (sent < fileLen
							&& (n = in.read(buf, 0, (int) Math.min(buf.length, fileLen - sent))) != -1) {
						out.write(buf, 0, n);
						out.flush();
						sent += n;
						if (schedule != null) {
							schedule.scheduleing(fileLen, n, sent);
						}
					}
					if (sent != fileLen) {
						throw new IOException("file changed while uploading: " + file.getPath());
					}
					out.write(tailBytes);
					out.flush();
				} finally {
					out.close();
				}

				String reply = HttpHelper.readReply(conn);
				return JSONHelper.parseObject(reply, FileInfo.class);
			} finally {
				conn.disconnect();
			}
		} finally {
			in.close();
		}
	}
}
