package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's back end (the one server behind every host HttpHelper names): form posts
 * in, JSON out, data in memory (Store does the work of each path). Only the path counts, so it
 * answers any host when the app runs with -Dserver=http://127.0.0.1:PORT. Besides the JSON paths
 * it serves GET /agreement.html and /about.html, GET /logo/*.png (a generated square), and any
 * multipart POST as a file upload (FileInfo fields at the top level; the file at its filePath).
 * SMS codes are "sent" by printing a line on standard output; tests read them with smsCode.
 * Alone: java -cp CLASSES:stubs/server:ANDROID_ALL_JAR stubserver.BackendServer [port]
 */
public final class BackendServer {

	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final Store store;
	private final Map<String, byte[]> uploads = new HashMap<>();
	private int uploadSeq;

	private BackendServer(int port) throws Exception {
		store = new Store(new JSONArray(new String(lgcJson(), StandardCharsets.UTF_8)));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port). */
	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (Exception e) {
			throw new IllegalStateException("cannot start the back end stand-in on port " + port, e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The last code sent to phone for businessType (21 register, 22 change, 23 reset), or null. */
	public String smsCode(String phone, String businessType) {
		return store.smsCode(phone, businessType);
	}

	/** A new step in the carrier's track of a bound waybill (signed = delivered); false if unknown. */
	public boolean carrierUpdate(String lgcNo, String lgcOrderNo, String context, boolean signed) {
		return store.carrierUpdate(lgcNo, lgcOrderNo, context, signed);
	}

	/** Every feedback/add received, as {name, phone, info, user, time}. */
	public java.util.List<JSONObject> feedback() {
		return store.feedback();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		BackendServer s = start(port);
		System.out.println("BackendServer listening on http://127.0.0.1:" + s.getPort());
	}

	private static byte[] lgcJson() throws IOException {
		try (InputStream in = BackendServer.class.getResourceAsStream("lgc.json")) {
			if (in != null) return in.readAllBytes();
		}
		// Run from the project directory without stubs/server on the class path.
		return Files.readAllBytes(Paths.get("stubs/server/stubserver/lgc.json"));
	}

	// ------------------------------------------------------------------ HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			byte[] body = ex.getRequestBody().readAllBytes();
			if (ex.getRequestMethod().equals("GET")) {
				get(ex, path);
			} else if (!ex.getRequestMethod().equals("POST")) {
				send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
			} else if (type.toLowerCase().startsWith("multipart/form-data")) {
				json(ex, 200, upload(type, body));
			} else {
				Map<String, String> p = new LinkedHashMap<>();
				form(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, p);
				form(new String(body, StandardCharsets.ISO_8859_1), charset(type), p);
				JSONObject reply = store.handle(path, p);
				if (reply == null) json(ex, 404, Store.fail("未知接口：" + path));
				else json(ex, 200, reply);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				json(ex, 500, Store.fail("服务器内部错误：" + e));
			} catch (Exception ignored) {
				// the reply could not be sent
			}
		} finally {
			ex.close();
		}
	}

	private void get(HttpExchange ex, String path) throws IOException {
		byte[] file;
		synchronized (uploads) {
			file = uploads.get(path);
		}
		if (path.equals("/agreement.html")) {
			html(ex, "用户协议", "欢迎使用寄件服务。注册即表示您同意：如实填写寄件信息，不寄递违禁物品，"
					+ "并授权我们将您的寄件信息提供给您选择的快递公司用于上门取件和派送。");
		} else if (path.equals("/about.html")) {
			html(ex, "关于我们", "一个应用预约各大快递公司上门取件，查询运单物流，管理常用地址和消息。");
		} else if (path.startsWith("/logo/") && path.endsWith(".png")) {
			send(ex, 200, "image/png", png(48, 48, path.hashCode() & 0xffffff));
		} else if (file != null) {
			send(ex, 200, "application/octet-stream", file);
		} else {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void html(HttpExchange ex, String title, String text) throws IOException {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
				+ "<body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
		send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static void json(HttpExchange ex, int status, JSONObject reply) throws IOException {
		send(ex, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		}
	}

	/** Adds the pairs of an urlencoded form (raw, percent-escaped text) to p. */
	private static void form(String raw, Charset cs, Map<String, String> p) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
		}
	}

	private static Charset charset(String contentType) {
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("charset=")) {
				try {
					return Charset.forName(part.substring(8).replace("\"", "").trim());
				} catch (RuntimeException e) {
					break;
				}
			}
		}
		return StandardCharsets.UTF_8;
	}

	// ------------------------------------------------------------------ upload

	/** Keeps the multipart's file part and answers its FileInfo fields at the top level. */
	private JSONObject upload(String type, byte[] body) throws Exception {
		String boundary = null;
		for (String part : type.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
		}
		if (boundary == null) return Store.fail("缺少 boundary");
		String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
		String delim = "--" + boundary;
		for (int at = text.indexOf(delim); at >= 0;) {
			int next = text.indexOf("\r\n" + delim, at + delim.length());
			if (next < 0) break;
			int headEnd = text.indexOf("\r\n\r\n", at);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(text.substring(at, headEnd).getBytes(StandardCharsets.ISO_8859_1),
						StandardCharsets.UTF_8);
				String name = attribute(head, "filename");
				if (name != null) {
					byte[] data = text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
					int dot = name.lastIndexOf('.');
					String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
					String real;
					int num;
					synchronized (uploads) {
						num = ++uploadSeq;
						real = "file" + num + (ext.isEmpty() ? "" : "." + ext);
						uploads.put("/upload/files/" + real, data);
					}
					return Store.ok("上传成功").put("fileNum", String.valueOf(num)).put("filePath", "/upload/files/" + real)
							.put("fileext", ext).put("filesize", String.valueOf(data.length)).put("old_filename", name)
							.put("real_filename", real);
				}
			}
			at = next + 2;
		}
		return Store.fail("没有收到文件");
	}

	private static String attribute(String head, String key) {
		int i = head.indexOf(key + "=\"");
		if (i < 0) return null;
		int start = i + key.length() + 2;
		int end = head.indexOf('"', start);
		return end < 0 ? null : head.substring(start, end);
	}

	// ------------------------------------------------------------------ logo

	/** A w x h PNG of one colour. */
	static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					z.write(rgb >> 16);
					z.write(rgb >> 8);
					z.write(rgb);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		byte[] ihdr = { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 };
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, data.length);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
