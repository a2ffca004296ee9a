/*
 * Drives login by phone and through the Weibo, WeChat and QQ SDKs. A test first sets up a local
 * account with Accounts, then either sends a texted code and types the code the local server kept,
 * or signs an SDK in with signInAs and taps its icon. Success is read the same way each time by
 * loggedIn(): the next screen is MyScreenActivity, the stored user status is "formal" and
 * CrazyPosterApplication.currentUser holds the account. boundTo asks the server which account a
 * third-party token belongs to, and startAgainAs relaunches the app to check that the stored
 * account comes back.
 */
package com.rensanex.cpp.cp.ap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.AppTestRunner;
import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.TestSupport;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.http.DoRemoteResult;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.server.LocalServer;
import com.rensanex.cpp.cp.ap.utils.PreferencesKeeper;
import com.rensanex.cpp.cp.ap.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Logging in: by phone and texted code, and through Weibo, WeChat and QQ, each binding the account on the server. */
@RunWith(AppTestRunner.class)
public class LoginTest {

	@Before
	public void device() {
		TestSupport.device();
	}

	@After
	public void signOutOfTheServices() {
		// signInAs is called on the SDK classes themselves, so the account set in one test
		// outlives it; clearing all three stops it answering the next test's login.
		SsoHandler.signInAs(null);
		WXAPIFactory.signInAs(null);
		Tencent.signInAs(null);
	}

	private static LoginActivity sendCode(String phone) {
		LoginActivity login = TestSupport.start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.editText_myuser)).setText(phone);
		View send = login.findViewById(R.id.button_huoqu);
		// The send button must be visible before it is tapped; the success toast is checked only
		// after settle().
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
		TestSupport.settle();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		return login;
	}

	private static void typeCode(LoginActivity login, String code) {
		((EditText) login.findViewById(R.id.editText_password)).setText(code);
		login.findViewById(R.id.button_login).performClick();
	}

	/** The screen went on to the "my" screen with the user logged in. */
	private static User loggedIn() {
		Intent next = TestSupport.next();
		// MyScreenActivity plus the "formal" status together mark a logged-in user.
		assertEquals(MyScreenActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("formal", PreferencesKeeper.getString(CrazyPosterApplication.getInstance(),
				Enums.PreferenceKeys.User_status.toString(), null));
		return CrazyPosterApplication.currentUser;
	}

	/** Starts the app from its launcher, as a device does, and leaves the screens it opens. */
	private static void launch() {
		TestSupport.start(WelcomeActivity.class, new Intent(CrazyPosterApplication.getInstance(), WelcomeActivity.class));
		// Each next() call takes one started intent, and the empty loop ends once none is left, so
		// later steps see only what they trigger.
		while (TestSupport.next() != null) {
		}
	}

	/** Starts the app from its launcher again: the splash signs the stored account in, with a session of its own. */
	private static void startAgainAs(int userId) {
		// Cleared first, so the checks below prove the relaunch itself restored the user.
		CrazyPosterApplication.currentUser = null;
		launch();
		assertEquals(userId, CrazyPosterApplication.currentUser.getUserId());
		// The server must map the app's current session id to the same account.
		assertEquals(userId, LocalServer.start().owner(CrazyPosterApplication.getInstance().getSessionId()));
	}

	private static String[] boundTo(String token) throws Exception {
		// Element 0 is "0" when the token is bound to an account and "1" when it is not; element 1
		// is the reply body, which the Weibo test searches for the userId.
		return DoRemoteResult.doResult(RemoteCaller.checkUserByToken(token));
	}

	@Test
	public void aNewPhoneSignsUpAndLogsInWithTheTextedCode() throws Exception {
		User before = Accounts.newUser("cancelled");
		// An 11-digit number that changes from run to run: "139" plus the first eight digits of
		// nanoTime, e.g. 123456789012345 gives 13912345678.
		String phone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
		LoginActivity login = sendCode(phone);
		typeCode(login, LocalServer.start().sms(phone));

		User user = loggedIn();
		assertTrue(login.isFinishing());
		assertEquals(phone, user.getContact());
		// The phone gets its own account rather than the cancelled local one, and the server finds
		// that account by the phone.
		assertNotEquals(before.getUserId(), user.getUserId());
		assertEquals(user.getUserId(), Accounts.onServer(phone).getUserId());
		assertEquals(user.getUserId(), CrazyPosterApplication.currentUserInfo.getUserId());
	}

	@Test
	public void aKnownPhoneLogsIntoItsAccountWithThatAccountsCoinsOnlyWithTheRightCode() throws Exception {
		Accounts.newUser("temp");
		LoginActivity login = sendCode("13800000002");
		// A wrong code shows the error toast and starts no screen; the same screen then accepts
		// the right code.
		typeCode(login, "wrong");
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		assertNull(TestSupport.next());

		typeCode(login, LocalServer.start().sms("13800000002"));
		User user = loggedIn();
		// 13800000002 logs into account 2, and the coins shown equal those the server reports for
		// account 2 under the app's session.
		assertEquals(2, user.getUserId());
		assertEquals(2, CrazyPosterApplication.currentUserInfo.getUserId());
		assertEquals(RemoteCaller.GetUserInfo(CrazyPosterApplication.getInstance().getSessionId(), 2).getCoins(),
				CrazyPosterApplication.currentUserInfo.getCoins());
	}

	@Test
	public void phoneAccountsNewAndKnownStaySignedInAtTheNextStart() throws Exception {
		launch();
		String phone = "137" + String.valueOf(System.nanoTime()).substring(0, 8);
		typeCode(sendCode(phone), LocalServer.start().sms(phone));
		// After a restart, the new phone account must be signed in again; the same is then checked
		// for account 3's known number.
		startAgainAs(loggedIn().getUserId());
		assertEquals(phone, CrazyPosterApplication.currentUser.getContact());

		typeCode(sendCode("13800000003"), LocalServer.start().sms("13800000003"));
		assertEquals(3, loggedIn().getUserId());
		startAgainAs(3);
	}

	/** zhangsan's prizes: three to claim (one of 50 coins), one on its way and one received; the session is the splash's. */
	@Test
	public void anAccountLoggedIntoByPhoneListsAndClaimsItsPrizes() throws Exception {
		Accounts.newUser("temp");
		typeCode(sendCode("13800000001"), LocalServer.start().sms("13800000001"));
		assertEquals(1, loggedIn().getUserId());
		// Coins before the claim, so the claim can be checked as a rise of exactly 50.
		int before = CoinsTest.coins();

		MyPrizesListActivity prizes = TestSupport.start(MyPrizesListActivity.class, null);
		ListView list = prizes.findViewById(R.id.myprizeslist_content_listview);
		// Five prizes once footer rows are left out; row 1 is the 50-coin prize claimed below.
		assertEquals(5, list.getAdapter().getCount() - list.getFooterViewsCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("50金币", ((TextView) row.findViewById(R.id.item_prize_gift_textview)).getText().toString());
		row.findViewById(R.id.item_prize_get_textview).performClick();
		TestSupport.settle();
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 50, CoinsTest.coins());
	}

	@Test
	public void weiboLogInBindsTheWeiboAccountToTheCurrentUser() throws Exception {
		User me = Accounts.newUser("temp");
		// Weibo account name built from the local user id, so each test user gets a different one.
		String account = "wb" + me.getUserId();
		SsoHandler.signInAs(account);
		LoginActivity login = TestSupport.start(LoginActivity.class, null);
		login.findViewById(R.id.imageView_weibo).performClick();
		TestSupport.settle();

		User user = loggedIn();
		// Weibo login keeps the current local account and takes the Weibo name as its nickname.
		assertEquals(me.getUserId(), user.getUserId());
		assertEquals(account, user.getNickName());
		String[] bound = boundTo(SsoHandler.uidOf(account));
		assertEquals("0", bound[0]);
		// The body is matched on "userId":N with the comma, so id 1 does not also match 12.
		assertTrue(bound[1].contains("\"userId\":" + me.getUserId() + ","));
	}

	@Test
	public void weChatLogInGoesThroughTheEntryScreenAndBindsANewAccount() throws Exception {
		User before = Accounts.newUser("cancelled");
		String account = "wx" + before.getUserId();
		WXAPIFactory.signInAs(account);
		LoginActivity login = TestSupport.start(LoginActivity.class, null);
		login.findViewById(R.id.imageView_weixin).performClick();
		// Tapping WeChat closes the login screen at once; the answer comes back as an intent for
		// WXEntryActivity, which the test starts itself to finish the login.
		assertTrue(login.isFinishing());
		Intent answer = TestSupport.next();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		TestSupport.start(answer);

		User user = loggedIn();
		// From a cancelled local user, WeChat login yields a different account, and the token kept
		// as its name is bound on the server.
		assertNotEquals(before.getUserId(), user.getUserId());
		assertEquals(account, user.getNickName());
		assertEquals("0", boundTo(user.getName())[0]);
	}

	@Test
	public void qqLogInBindsTheQqAccount() throws Exception {
		User me = Accounts.newUser("temp");
		String account = "qq" + me.getUserId();
		Tencent.signInAs(account);
		LoginActivity login = TestSupport.start(LoginActivity.class, null);
		login.findViewById(R.id.imageView_qqlogin).performClick();
		TestSupport.settle();

		User user = loggedIn();
		assertEquals(me.getUserId(), user.getUserId());
		assertEquals(account, user.getNickName());
		// QQ login keeps the local account, and the token read from the user's name must be bound.
		assertEquals("0", boundTo(user.getName())[0]);
	}

	@Test
	public void aRefusedSignUpIsReportedAndBindsNothing() throws Exception {
		Accounts.newUser("cancelled");
		String account = "wb" + System.nanoTime();
		SsoHandler.signInAs(account);
		// The register reply is replaced only inside this block; closing it before the asserts
		// lets boundTo reach the server as usual.
		try (AutoCloseable gateway = Accounts.gateway("user!register", "1||注册已关闭")) {
			LoginActivity login = TestSupport.start(LoginActivity.class, null);
			login.findViewById(R.id.imageView_weibo).performClick();
			TestSupport.settle();
		}
		assertEquals("注册不成功", ShadowToast.getTextOfLatestToast());
		assertNull(TestSupport.next());
		// "1" means the Weibo uid stayed unbound after the refusal.
		assertEquals("1", boundTo(SsoHandler.uidOf(account))[0]);
	}
}
