/*
 * Builds a WeChat share request from a title, text, optional bitmap and link, and sends it through
 * the application-wide IWXAPI. The constructor copies CrazyPosterApplication.api once, so a later
 * assignment to that field is not seen by an existing instance. shareToFriends picks the message
 * object by share type and attaches a compressed thumbnail where there is one. It then sets the
 * scene: timeline for SHARETOFRIENDS when the installed WeChat reports enough support, otherwise a
 * chat session.
 */
package com.rensanex.cpp.cp.ap.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.utils.Logger;
import com.rensanex.cpp.cp.ap.utils.MediaHelper;
import com.rensanex.cpp.cp.ap.utils.StandardizationDataHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class Weixin {

	public static final int SHARETOFRIENDS = 223;
	public static final int SHARETOHAOYOU = 222;

	Context context;
	
	private IWXAPI api;
	
	public static final int THUMB_SIZE = 150; 
	public static final int THUMB_SIZE_WIDTH = 360; 
	/**
	 * The id is the type followed by the current millisecond count, so two calls with the same
	 * type in the same millisecond get the same id.
	 */
	public String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
		}
	
	public Weixin(Context context)
	{
		this.context = context;
		api = CrazyPosterApplication.api;
	}
	
	/**
	 * A null or zero-width bitmap means a text-only share, and nothing is sent when the text is
	 * empty too. The Webpage branch recycles the bitmap, so the caller must not use it afterwards;
	 * the Image branch leaves it to the caller, which may still be showing it.
	 */
	public void shareToFriends(String title, String text, Bitmap bitmap, String url, Enums.ShareType type, int shareto)
	{	
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Webpage and File replace this id; Image, Text and the text-only path keep "text".
		req.transaction = buildTransaction("text");
		
		WXMediaMessage msg = new WXMediaMessage();
		
		WXTextObject textObj;
		
		if(bitmap != null && bitmap.getWidth() > 0)
		{
			// With a usable bitmap, type must be non-null here, since equals is called on it.
			if(type.equals(Enums.ShareType.Webpage))
			{
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				msg.mediaObject = webpage;
				// Scaling to a fixed 150 by 150 square ignores the bitmap's aspect ratio.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
				bitmap.recycle();
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
				
				req.transaction = buildTransaction("webpage");
			}
			else if(type.equals(Enums.ShareType.Image))
			{
				
				WXImageObject imgObj = new WXImageObject(bitmap);
				msg.thumbData = Util.bmpToByteArray(bitmap, false);
				// A thumbnail over 32768 bytes is dropped, and the message goes out without one.
				if (msg.thumbData.length > 32768) {
				    msg.thumbData = null;
				}
				msg.mediaObject = imgObj;
				
			}
			else if(type.equals(Enums.ShareType.Text))
			{
				WXTextObject textObj_self = new WXTextObject();
				textObj_self.text = text;
				msg.mediaObject = textObj_self;
			}
			else if(type.equals(Enums.ShareType.File))
			{
				WXImageObject fileObj = new WXImageObject();
				// The bitmap is written to the same fixed path each time, so each File share
				// overwrites the last.
				String pic=StandardizationDataHelper.GetBaseDataFileStorePath() + "//shareresult.png";
				MediaHelper.savePic(bitmap, pic);
				
				fileObj.setImagePath(pic);
				msg.mediaObject = fileObj;
				int[] size = MediaHelper.getImageSize(pic);
				Bitmap thumbBmp;
				// Landscape images get a 360-wide thumbnail; square and portrait ones get a
				// 150-high thumbnail.
				if(size[0] > size[1]){
					thumbBmp = MediaHelper.zoomImgByWidth(bitmap,THUMB_SIZE_WIDTH);
				}else{
					thumbBmp = MediaHelper.zoomImgByHeight(bitmap,THUMB_SIZE);
				}
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
				if (msg.thumbData.length > 32768) {
				    msg.thumbData = null;
				}
				req.transaction = buildTransaction("img");
				
			}
		}
		else
		{
			if(text == null || text.length() == 0)
				return;
			textObj = new WXTextObject();
			textObj.text = text;
			msg.mediaObject = textObj;
		}
		
		
		// Title and description are set the same way whichever branch built the media object.
		msg.title = title;
		msg.description = text;
		req.message = msg;
		if(shareto == SHARETOFRIENDS){
			//检查微信的版本是否支持分享到朋友圈
			if(api.getWXAppSupportAPI()>=0x21020001){
				Logger.d("支持分享到朋友圈");
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}else{
				Toast.makeText(context, "版本较低，不支持分享到朋友圈，只能支持分享给好友", Toast.LENGTH_SHORT).show();
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
		}else{
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
			
		api.sendReq(req);
	}
}
