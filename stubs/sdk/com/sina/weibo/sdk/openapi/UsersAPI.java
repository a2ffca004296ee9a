// Stand-in for the Weibo SDK's UsersAPI (the users/show call of the Weibo service, which can't be had here):
// for a valid token of that uid it answers the user JSON Weibo would (idstr, screen_name, profile_image_url),
// derived from the token's account (the avatar address goes through the app.server setting); otherwise the
// service's error JSON. The answer comes on the main thread.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rensanex.cpp.cp.ap.http.Configuration;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {

	private final Oauth2AccessToken token;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
		this.token = token;
	}

	public void show(final long uid, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String[] parts = token.getToken().split("\\.", 4);
				if (!token.isSessionValid() || parts.length < 4 || !parts[2].equals(String.valueOf(uid))) {
					listener.onWeiboException(new WeiboException(
							"{\"error\":\"invalid_access_token\",\"error_code\":\"21332\",\"request\":\"/2/users/show.json\"}"));
					return;
				}
				try {
					JSONObject user = new JSONObject();
					user.put("id", uid);
					user.put("idstr", String.valueOf(uid));
					user.put("screen_name", parts[3]);
					user.put("profile_image_url", Configuration.resolve("http://tp.sinaimg.example/" + uid + "_50x50_"
							+ String.format("%06x", uid & 0xffffff) + ".png"));
					listener.onComplete(user.toString());
				} catch (JSONException e) {
					listener.onWeiboException(new WeiboException(e.getMessage()));
				}
			}
		});
	}
}
