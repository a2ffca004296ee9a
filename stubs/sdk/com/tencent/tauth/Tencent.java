// Stand-in for the QQ open SDK's Tencent and, behind it, the QQ sign-in service (which can't be had here).
// login() answers cancelled unless signInAs(account) was called; then it hands the listener what QQ would:
// {"ret":0,"openid":...,"access_token":...,"expires_in":...}, derived from the account, and keeps the session.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static String account;

	private final QQToken token;

	/** Test hook: the QQ account that the next sign-ins authorise; null makes them cancelled. */
	public static void signInAs(String qqAccount) {
		account = qqAccount;
	}

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final String who = account;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (who == null) {
					listener.onCancel();
					return;
				}
				token.signIn(who);
				try {
					JSONObject values = new JSONObject();
					values.put("ret", 0);
					values.put("openid", token.getOpenId());
					values.put("access_token", token.getAccessToken());
					values.put("expires_in", QQToken.EXPIRES_IN);
					listener.onComplete(values);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
				}
			}
		});
		return 0;
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}

	public String getOpenId() {
		return token.getOpenId();
	}
}
