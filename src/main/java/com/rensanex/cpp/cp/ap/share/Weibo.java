/*
 * Posts text, with an optional link and picture, through the Weibo share SDK. The constructor
 * creates the API object with APP_KEY and registers the app, and shareToFriends then builds a
 * multi-message and sends it. The context given to the constructor must be an Activity, since
 * sending casts it.
 */
package com.rensanex.cpp.cp.ap.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class Weibo {

	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

	Context context;

	private IWeiboShareAPI api;

	public Weibo(Context context)
	{
		this.context = context;
		api = WeiboShareSDK.createWeiboAPI(context, APP_KEY);
		// Registration happens once here, before any shareToFriends call can send a request.
		api.registerApp();
	}

	/**
	 * Posts the text, followed by the url when there is one, with the picture when there is one.
	 * The bitmap is not recycled.
	 */
	public void shareToFriends(String title, String text, Bitmap img, String url)
	{
		WeiboMultiMessage msg = new WeiboMultiMessage();
		TextObject textObj = new TextObject();
		textObj.title = title;
		// The url is appended after a space, e.g. text "Hi" and url "x/y" become "Hi x/y"; a null
		// or empty url leaves the text alone.
		textObj.text = (url == null || url.length() == 0) ? text : text + " " + url;
		msg.textObject = textObj;
		// A picture of zero width is left out, so the post goes out as text only.
		if (img != null && img.getWidth() > 0)
		{
			ImageObject imageObj = new ImageObject();
			imageObj.setImageObject(img);
			msg.imageObject = imageObj;
		}
		SendMultiMessageToWeiboRequest req = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.multiMessage = msg;
		api.sendRequest((Activity) context, req);
	}
}
