/*
 * Opens a fresh HttpURLConnection for each call and returns the whole body as bytes.
 * queryStringForGet wraps request for a GET with a 20-second timeout, and logs any failure and
 * turns it into null.
 */
package com.rensanex.cpp.cp.ap.http;

import com.rensanex.cpp.cp.ap.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 请求（HttpURLConnection）。
 */
public class HttpUtil {

	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 20000;

	/**
	 * GET 请求，返回响应正文；失败时返回 null
	 */
	public static String queryStringForGet(String url) {
		try {
			return new String(request(url, null, null, TIMEOUT), "UTF-8");
		} catch (Exception e) {
			Logger.e(e);
			return null;
		}
	}

	/**
	 * 发送请求并返回响应正文；body 为 null 时是 GET，否则是带 contentType 的 POST。
	 * 非 2xx 的响应抛出 IOException。
	 */
	public static byte[] request(String url, String contentType, byte[] body, int timeoutMs) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			// Integer division groups status codes by hundreds: 200 and 204 give 2 and pass, while
			// 304 or 404 throw.
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			// Appends chunks until read reports no more bytes.
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toByteArray();
		} finally {
			// Runs on success and on every exception, so each call releases its connection.
			conn.disconnect();
		}
	}
}
