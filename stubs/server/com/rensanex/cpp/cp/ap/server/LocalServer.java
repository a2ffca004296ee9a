// Stand-in for the servers the app talks to, none of which can be had here: its own backend (Backend),
// the CDN and upload host, the Mopon and Kou ticket services (Tickets) and WeChat's OAuth sign-in. One
// local HTTP server on the JDK's com.sun.net.httpserver for the tests and the launcher; its state lives
// in memory, seeded from seed.json beside this file, and every reply is computed from that state and
// the request. start() also points the app at it through the system property app.server.
package com.rensanex.cpp.cp.ap.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.IntBinaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LocalServer {
	/** Placeholder pictures are named by their size and colour: any/path/name_WxH_RRGGBB.png */
	private static final Pattern PLACEHOLDER = Pattern.compile(".*_(\\d{1,4})x(\\d{1,4})_([0-9a-fA-F]{6})\\.png");
	private static final String TEXT = "text/plain; charset=UTF-8", JSON = "application/json; charset=UTF-8";
	private static LocalServer running;

	private final HttpServer http;
	private final String url;
	private Backend backend;
	private Tickets tickets;
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String> wxTokens = new HashMap<>(), wxCodes = new HashMap<>();

	/** Starts the server once per JVM on a free local port and sets app.server; later calls return it. */
	public static synchronized LocalServer start() {
		if (running == null) {
			try {
				running = new LocalServer();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return running;
	}

	private LocalServer() throws IOException {
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "local-server");
			t.setDaemon(true);
			return t;
		}));
		Thread starter = new Thread(http::start); // a daemon starter makes the dispatcher a daemon: the server never holds the JVM open
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		url = "http://127.0.0.1:" + http.getAddress().getPort();
		System.setProperty("app.server", url);
	}

	public String url() {
		return url;
	}

	/** Test hook: everything back to the seed (users, sessions, scores, comments, codes, orders, uploads). */
	public synchronized void reset() {
		JsonObject seed = JsonParser.parseReader(new InputStreamReader(LocalServer.class.getResourceAsStream("seed.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
		backend = new Backend(seed);
		tickets = new Tickets(seed, backend);
		backend.tickets = tickets;
		files.clear();
		wxTokens.clear();
		wxCodes.clear();
	}

	/** Test hook: the latest version app info reports (the seed gives 1, the app's own versionCode). */
	public synchronized void setLatestVersion(int version) {
		backend.latestVersion = version;
	}

	/** Test hook: the last verification code sent by SMS to the phone number, or null. */
	public synchronized String sms(String phone) {
		return backend.sms.get(phone);
	}

	/** Test hook: the id of the user the session was opened for, or -1. */
	public synchronized int owner(String sessionId) {
		return backend.sessions.getOrDefault(String.valueOf(sessionId).trim(), -1);
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply r;
		try {
			Req q = new Req(ex);
			synchronized (this) {
				r = route(q);
			}
		} catch (Exception e) {
			r = new Reply(500, TEXT, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		if (r.body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(r.body);
			}
		}
		ex.close();
	}

	private Reply route(Req q) throws Exception {
		String p = q.path;
		if (p.startsWith("/mp/cgi") && p.endsWith(".action")) {
			return backend.action(p.substring(7, p.length() - 7), q);
		}
		switch (p) {
		case "/External/Web/ExternalWebInterface.ashx":
			return new Reply(200, "text/xml; charset=UTF-8", tickets.mopon(q.get("param"), q.base()).getBytes(StandardCharsets.UTF_8));
		case "/movie/service":
			return json(Backend.GSON.toJson(tickets.kou(q.params, q.base())));
		case "/sns/oauth2/access_token":
			return json(wxToken(q));
		case "/sns/userinfo":
			return json(wxUser(q));
		case "/game/play.html":
			return html(gamePage(q.num("newsId", 0)));
		}
		Matcher apk = Pattern.compile("/app/update-(\\d+)\\.apk").matcher(p);
		if (apk.matches() && Integer.parseInt(apk.group(1)) == backend.latestVersion) {
			return new Reply(200, "application/vnd.android.package-archive", updatePackage(backend.latestVersion));
		}
		if ("POST".equals(q.method) && "/".equals(p)) {
			return upload(q);
		}
		String name = p.substring(1);
		if (files.containsKey(name)) {
			return new Reply(200, name.endsWith(".png") ? "image/png" : "image/jpeg", files.get(name));
		}
		Tickets.Order order = p.startsWith("/voucher/") ? tickets.orders.get(name.substring(8).replace(".png", "")) : null;
		if (order != null && order.sold) {
			return new Reply(200, "image/png", Tickets.voucherPng(order.voucher));
		}
		Matcher m = PLACEHOLDER.matcher(name);
		if (m.matches()) {
			int rgb = Integer.parseInt(m.group(3), 16);
			return new Reply(200, "image/png", png(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), (x, y) -> rgb));
		}
		return new Reply(404, TEXT, ("not found: " + p).getBytes(StandardCharsets.UTF_8));
	}

	/** POST / as multipart/form-data with token, key and file: stores the file under key for GET /key. */
	private Reply upload(Req q) {
		Map<String, byte[]> parts = new HashMap<>();
		int b = q.type == null ? -1 : q.type.indexOf("boundary=");
		if (b >= 0) {
			byte[] sep = ("--" + q.type.substring(b + 9).split(";")[0].replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
			for (int at = find(q.body, sep, 0), next; at >= 0 && (next = find(q.body, sep, at + sep.length)) >= 0; at = next) {
				int head = find(q.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(q.body, at, Math.max(0, head - at), StandardCharsets.UTF_8));
				if (head > 0 && head < next && name.find()) {
					parts.put(name.group(1), Arrays.copyOfRange(q.body, head + 4, next - 2));
				}
			}
		}
		String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
		String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
		if (token == null || !backend.upTokens.contains(token)) {
			return new Reply(401, JSON, "{\"error\":\"invalid upload token\"}".getBytes(StandardCharsets.UTF_8));
		}
		if (Backend.empty(key) || parts.get("file") == null) {
			return new Reply(400, JSON, "{\"error\":\"key and file are required\"}".getBytes(StandardCharsets.UTF_8));
		}
		files.put(key, parts.get("file"));
		String hash = Backend.md5(new String(parts.get("file"), StandardCharsets.ISO_8859_1));
		return json("{\"key\":" + Backend.GSON.toJson(key) + ",\"hash\":\"" + hash + "\"}");
	}

	private static int find(byte[] data, byte[] what, int from) {
		for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			int k = 0;
			while (k < what.length && data[i + k] == what[k]) {
				k++;
			}
			if (k == what.length) {
				return i;
			}
		}
		return -1;
	}

	/** WeChat's code-for-token call: the code the sign-in stand-in handed out names the account; each code works once. */
	private String wxToken(Req q) {
		JsonObject app = backend.seed.getAsJsonObject("wechat");
		String code = q.get("code");
		if (!app.get("appid").getAsString().equals(q.get("appid")) || !app.get("secret").getAsString().equals(q.get("secret"))) {
			return "{\"errcode\":40125,\"errmsg\":\"invalid appid or secret\"}";
		}
		if (Backend.empty(code) || !"authorization_code".equals(q.get("grant_type")) || wxCodes.containsKey(code)) {
			return "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		wxCodes.put(code, token);
		wxTokens.put(token, code);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("access_token", token);
		m.put("expires_in", 7200);
		m.put("refresh_token", Backend.md5(token));
		m.put("openid", openid(code));
		m.put("scope", "snsapi_userinfo");
		return Backend.GSON.toJson(m);
	}

	private String wxUser(Req q) {
		String code = wxTokens.get(q.get("access_token"));
		if (code == null || !openid(code).equals(q.get("openid"))) {
			return "{\"errcode\":40001,\"errmsg\":\"invalid credential, access_token is invalid\"}";
		}
		String account = code.startsWith("wx-") ? code.substring(3) : code;
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("openid", openid(code));
		m.put("nickname", account);
		m.put("sex", 1);
		m.put("country", "CN");
		m.put("headimgurl", q.base() + "/img/wx" + openid(code).substring(1, 9) + "_64x64_" + openid(code).substring(10, 16) + ".png");
		return Backend.GSON.toJson(m);
	}

	private static String openid(String code) {
		String account = code.startsWith("wx-") ? code.substring(3) : code;
		return "o" + Backend.md5("wechat:" + account).substring(0, 27);
	}

	/** The film's game: tap the square for ten seconds; the score goes to the app as {"score":n}. */
	private String gamePage(int newsId) {
		Backend.Item n = backend.items.get(newsId);
		String title = n == null ? "小游戏" : n.title;
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
				+ "</title></head><body style=\"margin:0;text-align:center;background:#222;color:#fff;font-family:sans-serif\"><h3>" + title
				+ "</h3><p>10秒内点方块得分</p><div id=\"b\" onclick=\"hit()\" style=\"width:120px;height:120px;margin:20px auto;background:#e67e22\"></div>"
				+ "<p id=\"s\">0</p><script>var s=0,end=0;function hit(){if(!end){end=Date.now()+10000;setTimeout(over,10000);}"
				+ "if(Date.now()<end){s+=10;document.getElementById('s').innerHTML=s;}}function over(){var d=JSON.stringify({score:s,newsId:" + newsId
				+ "});if(window.app&&app.onScore){app.onScore(d);}else{location.href='gamescore://score?score_data='+encodeURIComponent(d);}}"
				+ "</script></body></html>";
	}

	/** The update package the app info names: a zip holding its version and a filler entry (64 KiB, so a download shows progress). */
	private static byte[] updatePackage(int version) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.setLevel(0);
			zip.putNextEntry(new ZipEntry("version"));
			zip.write(String.valueOf(version).getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("filler"));
			zip.write(new byte[65536]);
		}
		return out.toByteArray();
	}

	/** An RGB PNG, each pixel from the function. */
	static byte[] png(int w, int h, IntBinaryOperator pixel) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					int c = pixel.applyAsInt(x, y);
					raw.write(c >> 16 & 255);
					raw.write(c >> 8 & 255);
					raw.write(c & 255);
				}
			}
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				raw.writeTo(d);
			}
			out.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	static Reply text(String s) {
		return new Reply(200, TEXT, s.getBytes(StandardCharsets.UTF_8));
	}

	static Reply html(String s) {
		return new Reply(200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static Reply json(String s) {
		return new Reply(200, JSON, s.getBytes(StandardCharsets.UTF_8));
	}

	static final class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	/** One request: its query and form parameters (UTF-8), the raw body and the host it was sent to. */
	static final class Req {
		final String method, path, type, host;
		final Map<String, String> params = new LinkedHashMap<>();
		final byte[] body;

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getPath();
			type = ex.getRequestHeaders().getFirst("Content-Type");
			host = ex.getRequestHeaders().getFirst("Host");
			body = ex.getRequestBody().readAllBytes();
			parse(ex.getRequestURI().getRawQuery());
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.ISO_8859_1));
			}
		}

		private void parse(String s) {
			if (s != null && !s.isEmpty()) {
				for (String pair : s.split("&")) {
					int eq = pair.indexOf('=');
					params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}

		String get(String key) {
			return params.get(key);
		}

		int num(String key, int otherwise) {
			try {
				return Integer.parseInt(params.get(key).trim());
			} catch (Exception e) {
				return otherwise;
			}
		}

		String base() {
			return "http://" + host;
		}
	}
}
