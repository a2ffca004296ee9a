// Stand-in for the qiniu Android SDK's UploadManager (the served SDK finds its upload host through qiniu's own
// servers, so it can't be pointed at this machine): put() really sends the file, on a worker thread, as a
// multipart/form-data POST with the fields token, key and file to the upload host, which the app.server setting
// points at the local server (http.Configuration.resolve), then calls the handler on the main thread with the
// server's JSON answer; ResponseInfo.isOK() is true for a 200.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;
import com.rensanex.cpp.cp.ap.http.Configuration;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class UploadManager {

	static final String UPLOAD_HOST = "http://upload.qiniu.example/";

	public void put(final String filePath, final String key, final String token, final UpCompletionHandler handler,
			Object options) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ResponseInfo info;
				JSONObject body = null;
				if (token == null || token.length() == 0) {
					info = new ResponseInfo(ResponseInfo.INVALID_ARGUMENT, "no token");
				} else {
					try {
						byte[] file = Files.readAllBytes(new File(filePath).toPath());
						HttpURLConnection conn = (HttpURLConnection) new URL(Configuration.resolve(UPLOAD_HOST))
								.openConnection();
						String boundary = "----qiniu" + System.nanoTime();
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
						try (OutputStream out = conn.getOutputStream()) {
							field(out, boundary, "token", null, token.getBytes(StandardCharsets.UTF_8));
							if (key != null) {
								field(out, boundary, "key", null, key.getBytes(StandardCharsets.UTF_8));
							}
							field(out, boundary, "file", new File(filePath).getName(), file);
							out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
						}
						int status = conn.getResponseCode();
						String text = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
						try {
							body = new JSONObject(text);
						} catch (Exception e) {
							body = null;
						}
						info = new ResponseInfo(status,
								status == 200 ? null : body != null ? body.optString("error", text) : text);
						conn.disconnect();
					} catch (Exception e) {
						info = new ResponseInfo(ResponseInfo.NETWORK_ERROR, String.valueOf(e));
					}
				}
				final ResponseInfo result = info;
				final JSONObject response = body;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						handler.complete(key, result, response);
					}
				});
			}
		}).start();
	}

	private static void field(OutputStream out, String boundary, String name, String fileName, byte[] value)
			throws java.io.IOException {
		String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
				+ (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream")
				+ "\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.UTF_8));
		out.write(value);
		out.write("\r\n".getBytes(StandardCharsets.UTF_8));
	}

	private static String read(InputStream in) throws java.io.IOException {
		if (in == null) {
			return "";
		}
		try (InputStream s = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = s.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		}
	}
}
