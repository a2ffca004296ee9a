// Stand-in for the Weibo SDK's SsoHandler and, behind it, the Weibo sign-in service (which can't be had here).
// authorizeClientSso answers cancelled unless signInAs(account) was called; then it hands the listener what Weibo
// would: "uid", "access_token" and "expires_in", derived from the account. The answer comes on the main thread.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	public static final long EXPIRES_IN = 157679999L;

	private static String account;

	/** Test hook: the Weibo account that the next sign-ins authorise; null makes them cancelled. */
	public static void signInAs(String weiboAccount) {
		account = weiboAccount;
	}

	/** The numeric uid the Weibo service gives an account. */
	public static String uidOf(String weiboAccount) {
		return String.valueOf(1000000000L + (weiboAccount.hashCode() & 0xffffffffL));
	}

	private final AuthInfo authInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.authInfo = authInfo;
	}

	public void authorizeClientSso(final WeiboAuthListener listener) {
		final String who = account;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (who == null) {
					listener.onCancel();
					return;
				}
				Bundle values = new Bundle();
				String uid = uidOf(who);
				values.putString("uid", uid);
				// The token names its account, so that UsersAPI (the same service) can answer for it.
				values.putString("access_token", "2." + authInfo.getAppKey().hashCode() + "." + uid + "." + who);
				values.putString("expires_in", String.valueOf(EXPIRES_IN));
				listener.onComplete(values);
			}
		});
	}

	/** The answer was already handed over by authorizeClientSso; no Weibo app returns a result here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
