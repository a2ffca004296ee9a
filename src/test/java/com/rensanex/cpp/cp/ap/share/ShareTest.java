/*
 * Tests WeChat sharing through Weixin and PNG encoding through Util. For sharing, a stub IWXAPI is
 * placed in CrazyPosterApplication.api; it reports a chosen API level and keeps the request the
 * app sends. Each share builds a plain activity and returns that kept request. The assertions then
 * check the chosen scene, the media object, the thumbnail and the recycling of the source bitmap.
 */
package com.rensanex.cpp.cp.ap.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.rensanex.cpp.cp.ap.AppTestRunner;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Sharing to WeChat (chat or timeline by the installed WeChat's API level) and the share thumbnail bytes. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	/** The installed WeChat as the app sees it: its API level, and the request the app sent it. */
	static class InstalledWeChat implements IWXAPI {
		/**
		 * Returned from getWXAppSupportAPI, so it decides which scenes Weixin allows.
		 */
		final int level;
		/**
		 * null until sendReq runs, so a share that sends nothing returns null from share.
		 */
		SendMessageToWX.Req sent;

		InstalledWeChat(int level) {
			this.level = level;
		}

		public boolean registerApp(String appId) {
			return true;
		}

		public boolean sendReq(BaseReq req) {
			// The cast assumes every request sent is a SendMessageToWX.Req; any other request type
			// throws ClassCastException.
			sent = (SendMessageToWX.Req) req;
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			return false;
		}

		public int getWXAppSupportAPI() {
			return level;
		}
	}

	/**
	 * Each call builds a fresh stub and a fresh activity, so a request from an earlier call cannot
	 * leak into the result.
	 */
	private static SendMessageToWX.Req share(int level, Bitmap picture, int shareto) {
		InstalledWeChat wechat = new InstalledWeChat(level);
		CrazyPosterApplication.api = wechat;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new Weixin(activity).shareToFriends("title", "text", picture, "http://share.example/page",
				Enums.ShareType.Webpage, shareto);
		return wechat.sent;
	}

	private static Bitmap red(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		return b;
	}

	@Test
	public void weixinSharesToTheTimelineOnlyWhenWeChatSupportsIt() {
		Bitmap picture = red(300, 200);
		// At this level a share with a picture goes to the timeline as a webpage. The thumbnail is
		// scaled to THUMB_SIZE on both sides, keeps the red colour, and the source bitmap is
		// recycled.
		SendMessageToWX.Req req = share(0x21020001, picture, Weixin.SHARETOFRIENDS);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://share.example/page", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
		assertEquals(Weixin.THUMB_SIZE, thumb.getWidth());
		assertEquals(Weixin.THUMB_SIZE, thumb.getHeight());
		assertEquals(Color.RED, thumb.getPixel(75, 75));
		assertTrue(picture.isRecycled());

		// One level lower, the same share falls back to a chat text message and shows a toast
		// saying the version is too low for the timeline.
		req = share(0x21020000, null, Weixin.SHARETOFRIENDS);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("text", ((WXTextObject) req.message.mediaObject).text);
		assertEquals("版本较低，不支持分享到朋友圈，只能支持分享给好友", ShadowToast.getTextOfLatestToast());

		// SHARETOHAOYOU always targets a chat, even at the level that allows the timeline.
		assertEquals(SendMessageToWX.Req.WXSceneSession, share(0x21020001, red(10, 10), Weixin.SHARETOHAOYOU).scene);
	}

	@Test
	public void utilGivesPngBytesAndRecyclesOnlyWhenAsked() {
		Bitmap picture = red(40, 30);
		picture.setPixel(0, 0, Color.BLUE);
		byte[] bytes = Util.bmpToByteArray(picture, false);
		// The bytes start with the PNG signature bytes 0x89 and 'P'.
		assertEquals((byte) 0x89, bytes[0]);
		assertEquals('P', bytes[1]);
		Bitmap back = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(40, back.getWidth());
		assertEquals(30, back.getHeight());
		// The blue corner and the red far corner survive the round trip pixel for pixel, since PNG
		// is lossless.
		assertEquals(Color.BLUE, back.getPixel(0, 0));
		assertEquals(Color.RED, back.getPixel(39, 29));
		// Passing false leaves the source bitmap usable after encoding.
		assertFalse(picture.isRecycled());
	}
}
