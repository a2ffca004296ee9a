// Stand-in for the QQ open SDK's QQToken: the session (openid, access token, expiry) of a QQ sign-in.
package com.tencent.connect.auth;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class QQToken {

	public static final long EXPIRES_IN = 7776000L;

	private final String appId;
	private String account;
	private String openId;
	private String accessToken;
	private long expiresAt;

	public QQToken(String appId) {
		this.appId = appId;
	}

	/** Opens a session for a QQ account: its openid and token are derived from the account and the app. */
	public void signIn(String qqAccount) {
		account = qqAccount;
		openId = hex(appId + "/" + qqAccount).toUpperCase();
		accessToken = hex(openId + System.currentTimeMillis());
		expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000;
	}

	/** The account this session belongs to (the QQ service's side). */
	public String getAccount() {
		return account;
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	private static String hex(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
