/*
 * Exercises WelcomeActivity, the splash, end to end: the account it signs in, the base data it
 * stores, how it fails without a network or on a rejected sign-up, the upgrade prompt served by
 * LocalServer, and the guide and ad screens it opens. Most tests go through splash(), which
 * launches the splash, requires it to finish, and returns the next started intent from
 * TestSupport.next(). Robolectric shadows supply the dialogs, toasts and started intents, and
 * TestSupport.waitFor polls for work that completes off the main thread.
 */
package com.rensanex.cpp.cp.ap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.rensanex.cpp.cp.ap.AppTestRunner;
import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.TestSupport;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.dao.ColumnDao;
import com.rensanex.cpp.cp.ap.domain.Column;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.http.TicketAPI;
import com.rensanex.cpp.cp.ap.server.LocalServer;
import com.rensanex.cpp.cp.ap.utils.PreferencesKeeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** The splash (WelcomeActivity) and where it leads: sign-in, base data, the update prompt, the guide and the ad. */
@RunWith(AppTestRunner.class)
public class StartTest {
	/**
	 * The Robolectric application, fetched anew before each test.
	 */
	private Context app;

	@Before
	public void setUp() {
		TestSupport.device();
		app = RuntimeEnvironment.getApplication();
	}

	/** Starts the app as its launcher does and returns the screen the splash opened. */
	private Intent splash() {
		// A splash that has not begun finishing by the time it is started fails the test here.
		WelcomeActivity welcome = TestSupport.start(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
		assertTrue(welcome.isFinishing());
		return TestSupport.next();
	}

	@Test
	public void startUpSignsInATemporaryAccountThenTheStoredOne() {
		splash();
		// The first start registers an account and stores it in preferences. The stored name must
		// then match the signed-in user, whose positive id is shared with currentUserInfo, and the
		// coin rate must be 10.
		String name = PreferencesKeeper.readPrefUser(app).getName();
		assertNotNull(name);
		assertEquals(name, CrazyPosterApplication.currentUser.getName());
		assertTrue(CrazyPosterApplication.currentUser.getUserId() > 0);
		assertEquals(CrazyPosterApplication.currentUser.getUserId(), CrazyPosterApplication.currentUserInfo.getUserId());
		assertEquals(10f, CrazyPosterApplication.coinRate, 0f);
		String firstSession = CrazyPosterApplication.getInstance().getSessionId();

		// Clearing the in-memory user makes the second splash sign in from preferences, and that
		// sign-in must open a new session id.
		CrazyPosterApplication.currentUser = null;
		splash(); // a later start signs the stored account in again
		assertEquals(name, CrazyPosterApplication.currentUser.getName());
		assertNotEquals(firstSession, CrazyPosterApplication.getInstance().getSessionId());
	}

	@Test
	public void withoutNetworkTheSplashSaysSoAndCloses() {
		// With no active network, the splash toasts twice and closes without opening another
		// screen.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WelcomeActivity welcome = TestSupport.start(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
		assertTrue(ShadowToast.showedToast("网络不可用"));
		// Closing is asynchronous, so this polls for up to 20 seconds.
		assertTrue(TestSupport.waitFor(welcome::isFinishing, 20000));
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
		assertNull(TestSupport.next());
	}

	@Test
	public void aRejectedSignUpSaysSoAndCloses() throws Exception {
		// Until it is closed, the gateway answers user!register with status 1 and a message. The
		// splash shows the message and finishes without starting anything, and try-with-resources
		// restores the normal reply even if an assertion fails.
		try (AutoCloseable gateway = Accounts.gateway("user!register", "1||注册暂停")) {
			WelcomeActivity welcome = TestSupport.start(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
			assertEquals("注册暂停", ShadowToast.getTextOfLatestToast());
			assertTrue(welcome.isFinishing());
			assertNull(TestSupport.next());
		}
	}

	@Test
	public void baseDataReplacesTheColumnsAndHandsTheTicketKeyOn() throws Exception {
		// Seeds a column with id 99 and an API client holding a stale md5 key, so the test can
		// tell that base data replaces both.
		ColumnDao columns = new ColumnDao(app, CrazyPosterApplication.db);
		Column stale = new Column();
		stale.setColId(99);
		stale.setCnname("旧栏目");
		columns.addColumn(stale);
		TicketAPI built = CrazyPosterApplication._api;
		CrazyPosterApplication._api = new TicketAPI(built.server(), built.channelId(), "stale-key", built.desKey(), false);

		splash();
		// After the splash, the app id is 1, the seeded column is gone, and the Hot and
		// Advertisement column types map to ids 1 and 5.
		assertEquals(1, CrazyPosterApplication.app.getAppId());
		assertNull(columns.getColumn("旧栏目"));
		assertEquals(1, columns.getColumn(Enums.ColumnType.Hot.getValue()).getColId());
		assertEquals(5, columns.getColumn(Enums.ColumnType.Advertisement.getValue()).getColId());
		// The key must differ from the seeded value, and the next call must then succeed with it.
		assertNotEquals("stale-key", CrazyPosterApplication._api.md5Key());
		assertFalse(CrazyPosterApplication._api.getCities().isEmpty()); // the Kou service takes the signature
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		// Making LocalServer advertise version 2 triggers the upgrade dialog; the finally block
		// resets it to 1 so later tests see no update.
		LocalServer server = LocalServer.start();
		server.setLatestVersion(2);
		try {
			WelcomeActivity welcome = TestSupport.start(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("升级提示", shadowOf(prompt).getTitle().toString());
			prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 下次再说
			// Declining lets the splash go on to the guide, as on a normal first run.
			TestSupport.settle();
			assertEquals(ViewPageActivity.class.getName(), TestSupport.next().getComponent().getClassName());
			assertTrue(welcome.isFinishing());

			TestSupport.start(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 立即升级
			// Accepting starts a download shown in a ProgressDialog; the test waits for that
			// dialog, then waits up to 10 seconds for the install intent.
			assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 2000));
			ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertTrue(TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
			Intent install = TestSupport.next();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(install.getData().getPath());
			// The package must exceed 64 KiB, and the dialog's max and progress must both equal
			// its byte length, so every byte was counted.
			assertTrue(apk.length() > 65536);
			assertEquals(apk.length(), progress.getMax());
			assertEquals(apk.length(), progress.getProgress());

			// The package is gone by the time 立即升级 is tapped: the download fails and its progress closes.
			TestSupport.start(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
			// The order matters: this splash must already have read version 2 and shown its dialog
			// before the server drops back to 1.
			server.setLatestVersion(1);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestSupport.settle();
			assertEquals("应用信息获取失败", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.setLatestVersion(1);
		}
	}

	@Test
	public void theFirstRunOpensTheGuideThenTheAdLaterRunsTheAd() {
		// Starting the guide from the splash's own intent keeps its to extra, which decides where
		// the start button leads.
		Intent guide = splash();
		assertEquals(ViewPageActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(1, guide.getIntExtra("to", 0)); // the ad column has items
		ViewPageActivity pages = (ViewPageActivity) TestSupport.start(ViewPageActivity.class, guide);
		startButton(pages).performClick();
		assertEquals(AdvertisementActivity.class.getName(), TestSupport.next().getComponent().getClassName());

		// A second splash skips the guide and goes straight to the ad.
		assertEquals(AdvertisementActivity.class.getName(), splash().getComponent().getClassName());

		// With to set to 2, the guide's start button leads to MainActivity instead.
		ViewPageActivity noAds = TestSupport.start(ViewPageActivity.class, new Intent(app, ViewPageActivity.class).putExtra("to", 2));
		startButton(noAds).performClick();
		assertEquals(MainActivity.class.getName(), TestSupport.next().getComponent().getClassName());
	}

	/** The guide's last page and its button. */
	private static View startButton(ViewPageActivity pages) {
		((ViewPager) pages.findViewById(R.id.vp)).setCurrentItem(2);
		// Settling lets the pager lay out its last page so that the button's text can be found.
		TestSupport.settle();
		ArrayList<View> found = new ArrayList<View>();
		pages.getWindow().getDecorView().findViewsWithText(found, "开始体验", View.FIND_VIEWS_WITH_TEXT);
		// Exactly one view on the window may carry that text.
		assertEquals(1, found.size());
		return found.get(0);
	}

	@Test
	public void theAdShowsTheFirstItemSwipesToTheNextAndATapOpensIt() {
		splash();
		splash(); // a later run opens the ad
		AdvertisementActivity ad = Robolectric.buildActivity(AdvertisementActivity.class).setup().get(); // its timer runs: no settling
		ImageView picture = (ImageView) ad.findViewById(R.id.advertisement_pic_imageview);
		// The picture arrives asynchronously. Its tag identifies the shown item, and its bitmap's
		// width-to-height ratio must match the screen's within 0.02.
		assertTrue(TestSupport.waitFor(() -> picture.getDrawable() != null, 2000));
		String first = picture.getTag().toString();
		BitmapDrawable shown = (BitmapDrawable) picture.getDrawable();
		assertEquals((float) ad.getResources().getDisplayMetrics().widthPixels / ad.getResources().getDisplayMetrics().heightPixels,
				(float) shown.getBitmap().getWidth() / shown.getBitmap().getHeight(), 0.02f); // cropped to the screen

		touch(picture, 200, 50); // a swipe to the left shows the next item
		assertTrue(TestSupport.waitFor(() -> !first.equals(picture.getTag()), 2000));
		touch(picture, 100, 100); // a tap opens it
		assertEquals(DetailsActivity2.class.getName(), TestSupport.next().getComponent().getClassName());
		// The opened item becomes CrazyPosterApplication.currentNews, whose large logo the tag
		// must end with, and the ad closes.
		assertTrue(picture.getTag().toString().endsWith(CrazyPosterApplication.currentNews.getLargeLogo()));
		assertTrue(ad.isFinishing());
	}

	@Test
	public void theAdOpensHomeOnceAfterItsTimerHoweverOftenItIsSwipedAndNotAfterBack() {
		splash();
		AdvertisementActivity ad = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
		ImageView picture = (ImageView) ad.findViewById(R.id.advertisement_pic_imageview);
		assertTrue(TestSupport.waitFor(() -> picture.getTag() != null, 2000));
		String first = picture.getTag().toString();
		touch(picture, 200, 50);
		assertTrue(TestSupport.waitFor(() -> !first.equals(picture.getTag()), 2000));
		touch(picture, 200, 50);
		// A second left swipe must bring back the first item.
		assertTrue(TestSupport.waitFor(() -> first.equals(picture.getTag()), 2000));
		TestSupport.settle(); // the timer has run out
		// Only one MainActivity start may be queued, despite the swipes.
		assertEquals(MainActivity.class.getName(), TestSupport.next().getComponent().getClassName());
		assertNull(TestSupport.next());

		// Backing out of a fresh ad must leave nothing started, even after settle lets its timer
		// run out.
		Robolectric.buildActivity(AdvertisementActivity.class).setup().get().onBackPressed();
		TestSupport.settle();
		assertNull(TestSupport.next());
	}

	/**
	 * Sends a down and an up 100 ms apart at y=100. A down x greater than the up x makes a swipe
	 * to the left, and equal x values make a tap.
	 */
	private static void touch(ImageView view, float downX, float upX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, downX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, upX, 100, 0));
	}
}
