// Stand-in for the QQ open SDK's UserInfo (the get_user_info call of the QQ service, which can't be had here):
// for a signed-in token it answers what QQ would, {"ret":0,"nickname":...,"figureurl_qq_2":...}, derived from
// the token's account (the avatar address goes through the app.server setting); otherwise an error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rensanex.cpp.cp.ap.http.Configuration;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!token.isSessionValid()) {
					listener.onError(new UiError(100030, "token invalid", null));
					return;
				}
				try {
					JSONObject user = new JSONObject();
					user.put("ret", 0);
					user.put("nickname", token.getAccount());
					user.put("figureurl_qq_2", Configuration.resolve("http://qzapp.qq.example/qzapp/" + token.getOpenId()
							+ "_100x100_" + token.getOpenId().substring(0, 6) + ".png"));
					listener.onComplete(user);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
				}
			}
		});
	}
}
