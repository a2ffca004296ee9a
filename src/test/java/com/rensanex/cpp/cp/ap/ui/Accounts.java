package com.rensanex.cpp.cp.ap.ui;

import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.http.DoRemoteResult;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.server.LocalServer;
import com.rensanex.cpp.cp.ap.utils.Encrypt;
import com.rensanex.cpp.cp.ap.utils.PreferencesKeeper;
import com.rensanex.cpp.cp.ap.utils.StringUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The account state the account screens' tests start from, and a gateway that answers one backend action itself. */
final class Accounts {

	private Accounts() {
	}

	/** Signs the user in on the local server as the start screen does: session, user, coins and the login status. */
	static User signIn(String name, String password, String status) throws Exception {
		String session = DoRemoteResult.doResult(RemoteCaller.Login(name, Encrypt.toMD5(password)))[1];
		CrazyPosterApplication.getInstance().setSessionId(session);
		User user = RemoteCaller.GetUser(session, name);
		CrazyPosterApplication.currentUser = user;
		CrazyPosterApplication.currentUserInfo = RemoteCaller.GetUserInfo(session, user.getUserId());
		PreferencesKeeper.writePreference(CrazyPosterApplication.getInstance(), Enums.PreferenceKeys.User_status.toString(),
				Enums.PreferenceType.String, status);
		return user;
	}

	/** A new account of this test's own (as the start screen registers one), signed in with the status. */
	static User newUser(String status) throws Exception {
		User user = new User();
		user.setName("t" + StringUtils.getRandomString(6) + System.nanoTime());
		user.setPassword("pw1234");
		user.setNickName("n" + System.nanoTime());
		RemoteCaller.RegisterUser(user);
		return signIn(user.getName(), "pw1234", status);
	}

	/** The user as the server holds it now. */
	static User onServer(String name) throws Exception {
		return RemoteCaller.GetUser(CrazyPosterApplication.getInstance().getSessionId(), name);
	}

	/**
	 * Points the app's backend at a gateway in front of the local server: it answers the action with the reply
	 * and passes every other request on. Closing it points the app back at the local server.
	 */
	static AutoCloseable gateway(final String action, final String reply) throws Exception {
		final String server = LocalServer.start().url();
		final HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", ex -> {
			byte[] body;
			int code = 200;
			if (ex.getRequestURI().getPath().endsWith(action + ".action")) {
				body = reply.getBytes(StandardCharsets.UTF_8);
			} else {
				HttpURLConnection c = (HttpURLConnection) new URL(server + ex.getRequestURI()).openConnection();
				c.setRequestMethod(ex.getRequestMethod());
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (type != null) {
					c.setRequestProperty("Content-Type", type);
				}
				byte[] in = read(ex.getRequestBody());
				if (in.length > 0) {
					c.setDoOutput(true);
					try (OutputStream out = c.getOutputStream()) {
						out.write(in);
					}
				}
				code = c.getResponseCode();
				body = read(code < 400 ? c.getInputStream() : c.getErrorStream());
			}
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		gateway.start();
		System.setProperty("app.server", "http://127.0.0.1:" + gateway.getAddress().getPort());
		return () -> {
			System.setProperty("app.server", server);
			gateway.stop(0);
		};
	}

	private static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			try (InputStream s = in) {
				byte[] b = new byte[8192];
				for (int n; (n = s.read(b)) > 0;) {
					out.write(b, 0, n);
				}
			}
		}
		return out.toByteArray();
	}
}
