// Stand-in for the Weibo SDK's WeiboShareSDK and, behind it, the Weibo app's share (a service that can't be had
// here): a request with a text or a picture is taken and reported sent (sendRequest answers true); one with
// neither is refused. The app's screens handle no Weibo share response, so none is delivered back.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return appKey != null;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
				WeiboMultiMessage m = request.multiMessage;
				return m != null && ((m.textObject != null && m.textObject.text != null && m.textObject.text.length() > 0)
						|| (m.imageObject != null && m.imageObject.imageData != null));
			}
		};
	}
}
