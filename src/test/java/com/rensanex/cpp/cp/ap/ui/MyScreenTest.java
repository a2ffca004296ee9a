/*
 * Drives the "my" screen, the settings screen and feedback. The header and where each row leads
 * depend on the user status set up first ("formal", "temp" or "cancelled"). opened() checks each
 * row: it taps a view and returns the class name of the activity that tap started, or null. Native
 * graphics mode gives bitmaps real pixels, which avatarColour reads. Sent wraps the app's WeChat
 * API, so the share test can read the request the app sent while the rest of the flow runs as
 * usual.
 */
package com.rensanex.cpp.cp.ap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.AppTestRunner;
import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.TestSupport;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.server.LocalServer;
import com.rensanex.cpp.cp.ap.utils.FileUtils;
import com.rensanex.cpp.cp.ap.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The "my" screen's header and rows by login status, the settings screen and feedback. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyScreenTest {

	@Before
	public void device() {
		TestSupport.device();
	}

	/**
	 * Reads the centre pixel of the avatar bitmap, e.g. (32, 32) for a 64 by 64 picture; a
	 * drawable that is not a BitmapDrawable fails the cast.
	 */
	private static int avatarColour(MyScreenActivity my) {
		Bitmap shown = ((BitmapDrawable) ((ImageView) my.findViewById(R.id.imageView_youke)).getDrawable()).getBitmap();
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
	}

	private static String opened(Activity from, int row) {
		from.findViewById(row).performClick();
		Intent next = TestSupport.next();
		// Null when the tap started nothing, so a refused tap can be asserted.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void aLoggedInUserSeesTheNicknameAndEachRowOpensItsScreen() throws Exception {
		Accounts.signIn("zhangsan", "123456", "formal");
		MyScreenActivity my = TestSupport.start(MyScreenActivity.class, null);
		assertEquals("张三", ((TextView) my.findViewById(R.id.textView_youke)).getText().toString());
		assertEquals(0xffe67e22, avatarColour(my));

		assertEquals(MyPrizesListActivity.class.getName(), opened(my, R.id.relativelayout_prize));
		assertEquals(MyRankActivity.class.getName(), opened(my, R.id.relativelayout_myrank));
		assertEquals(PayActivity.class.getName(), opened(my, R.id.relativelayout_myjingbi));
		assertEquals(AnnouncementsLatestNewsActivity.class.getName(), opened(my, R.id.relativlaout_information));
		assertEquals(MySettingsActivity.class.getName(), opened(my, R.id.relativlaout_sttings));
		// The header opens LogoutActivity for a result with request code 100, so the "my" screen
		// stays open to receive it.
		my.findViewById(R.id.relativeLayout1).performClick();
		ShadowActivity.IntentForResult profile = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(LogoutActivity.class.getName(), profile.intent.getComponent().getClassName());
		assertEquals(100, profile.requestCode);
		assertFalse(my.isFinishing());
	}

	@Test
	public void aGuestIsSentToLogInForTheProfileAndCoinsAndACancelledUserForPrizesToo() throws Exception {
		Accounts.newUser("temp");
		MyScreenActivity my = TestSupport.start(MyScreenActivity.class, null);
		// A temp user may open prizes, but coins and the avatar lead to login, and the avatar tap
		// also closes the screen.
		assertEquals(MyPrizesListActivity.class.getName(), opened(my, R.id.relativelayout_prize));
		assertEquals(LoginActivity.class.getName(), opened(my, R.id.relativelayout_myjingbi));
		assertEquals(LoginActivity.class.getName(), opened(my, R.id.imageView_youke));
		assertTrue(my.isFinishing());

		Accounts.newUser("cancelled");
		// A fresh screen is started before each row, so every check begins from an open screen.
		my = TestSupport.start(MyScreenActivity.class, null);
		assertEquals(LoginActivity.class.getName(), opened(my, R.id.relativelayout_prize));
		my = TestSupport.start(MyScreenActivity.class, null);
		assertEquals(LoginActivity.class.getName(), opened(my, R.id.relativelayout_myrank));
	}

	@Test
	public void anAvatarChangedWhileTheOldOneLoadsShowsTheNewOne() throws Exception {
		User me = Accounts.newUser("formal");
		// The old logo is set before the screen is created, so creation starts loading it.
		me.setLogo("img/old" + me.getUserId() + "_64x64_aa0000.png");
		// The old picture is still on its way (the main looper has not run) when the profile returns with a new one.
		MyScreenActivity my = Robolectric.buildActivity(MyScreenActivity.class).create().get();
		my.findViewById(R.id.relativeLayout1).performClick();
		ShadowActivity.IntentForResult profile = shadowOf(my).getNextStartedActivityForResult();
		// Replaced before the result arrives; the expected pixel below matches the colour in the
		// new name, not the old one, so the late old picture must not overwrite it.
		me.setLogo("img/new" + me.getUserId() + "_64x64_00aa00.png");
		shadowOf(my).receiveResult(profile.intent, Activity.RESULT_OK, null);
		TestSupport.settle();
		assertEquals(0xff00aa00, avatarColour(my));
	}

	@Test
	public void settingsOpenAboutAndFeedbackAndClearThePictureCaches() throws Exception {
		MySettingsActivity settings = TestSupport.start(MySettingsActivity.class, null);
		assertEquals(AboutUsActivity.class.getName(), opened(settings, R.id.relativelayout_about_us));
		assertEquals(FeedBackActivity.class.getName(), opened(settings, R.id.relativeelayout_yijian));

		// One file in each picture cache folder under SDPath; clearing must delete both.
		File game = new File(FileUtils.SDPath + "GamePics/a.png"), base = new File(FileUtils.SDPath + ".BaseDatas/b.png");
		FileUtils.writeFile(game, new byte[] { 1 });
		FileUtils.writeFile(base, new byte[] { 2 });
		settings.findViewById(R.id.relativelayout_clear).performClick();
		assertFalse(game.exists() || base.exists());
		assertEquals("清除缓存成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theUpdateCheckOffersANewerVersionOnlyAndAFailedDownloadEndsItsProgress() throws Exception {
		// The app info the update check compares against; at first the server's version is the
		// installed one.
		CrazyPosterApplication.app = RemoteCaller.getAppInfo();
		MySettingsActivity settings = TestSupport.start(MySettingsActivity.class, null);
		settings.findViewById(R.id.relativeelayout_jiancha).performClick();
		assertEquals("此应用已是当前最高版本", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The newer version is set only while the app info is fetched and is reset in finally, so
		// the server is back at version 1 even if the fetch throws.
		LocalServer.start().setLatestVersion(2);
		try {
			CrazyPosterApplication.app = RemoteCaller.getAppInfo();
		} finally {
			LocalServer.start().setLatestVersion(1);
		}
		settings.findViewById(R.id.relativeelayout_jiancha).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertEquals("升级提示", shadowOf(offer).getTitle().toString());

		// Its package is gone from the server again: the download fails and its progress closes.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** WeChat as the app reaches it: the stand-in, with the request it was sent kept. */
	static class Sent implements IWXAPI {
		/**
		 * Captured when a Sent is built, so it must be created before CrazyPosterApplication.api
		 * is replaced, or every call would loop back into itself.
		 */
		final IWXAPI wechat = CrazyPosterApplication.api;
		/**
		 * The last request given to sendReq, kept so the test can read its message.
		 */
		SendMessageToWX.Req req;

		public boolean registerApp(String appId) {
			return wechat.registerApp(appId);
		}

		public boolean sendReq(BaseReq r) {
			// Records the request, then forwards it, so the app gets the usual return value.
			req = (SendMessageToWX.Req) r;
			return wechat.sendReq(r);
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			return wechat.handleIntent(intent, handler);
		}

		public int getWXAppSupportAPI() {
			return wechat.getWXAppSupportAPI();
		}
	}

	@Test
	public void theAppIsSharedToWeChatWithTheSharePageOnTheServer() throws Exception {
		Sent sent = new Sent();
		CrazyPosterApplication.api = sent;
		MySettingsActivity settings = TestSupport.start(MySettingsActivity.class, null);
		settings.findViewById(R.id.relativeelayout_fengxiang).performClick();
		// The share tap opens a popup; the application's latest popup window is that one.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.imageView_weixin_share).performClick();

		// The shared page must be on the local server under /html/.
		String page = ((WXWebpageObject) sent.req.message.mediaObject).webpageUrl;
		assertTrue(page, page.startsWith(LocalServer.start().url() + "/html/"));
		Intent answer = TestSupport.next();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		// Starting the WXEntryActivity intent delivers WeChat's answer, which shows the send
		// toast.
		TestSupport.start(answer);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
		Accounts.newUser("formal");
		FeedBackActivity feedback = TestSupport.start(FeedBackActivity.class, null);
		// An empty body is refused with a toast, and no screen starts.
		feedback.findViewById(R.id.feedback_footer_confirm_button).performClick();
		TestSupport.settle();
		assertEquals("请将反馈信息填写完整", ShadowToast.getTextOfLatestToast());
		assertNull(TestSupport.next());

		((EditText) feedback.findViewById(R.id.feedback_body_textview)).setText("希望增加更多影片");
		feedback.findViewById(R.id.feedback_footer_confirm_button).performClick();
		TestSupport.settle();
		// A filled body is sent, then the screen goes back to MyScreenActivity and closes.
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MyScreenActivity.class.getName(), TestSupport.next().getComponent().getClassName());
		assertTrue(feedback.isFinishing());
	}
}
