// Stand-in for the QQ open SDK's QQAuth: an app's QQ session holder. It is signed in only by its own login,
// which the app never calls, so its session stays invalid (Tencent holds the session of Tencent.login).
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private final QQToken token;

	private QQAuth(String appId) {
		token = new QQToken(appId);
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}
}
