/*
 * Tests the coin screens against the local server: prizes and their claim, the balance, redeem
 * codes, WeChat recharge and the UnionPay request. Most tests sign in or register through
 * Accounts, start a screen with TestSupport, click, settle, and then check both the screen and the
 * server balance read by coins. Offline cases run inside DialogueLinesTest.offline, and a
 * malformed reply comes from Accounts.gateway, which is closed to point the app back at the local
 * server.
 */
package com.rensanex.cpp.cp.ap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rensanex.cpp.cp.ap.AppTestRunner;
import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.TestSupport;
import com.rensanex.cpp.cp.ap.adapter.PrizeAdapter;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Award;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.uppay.UpPayActivity;
import com.rensanex.cpp.cp.ap.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Prizes and their claim, the coin balance, redeem codes, WeChat recharge and the UnionPay request. */
@RunWith(AppTestRunner.class)
public class CoinsTest {

	@Before
	public void device() {
		TestSupport.device();
	}

	/**
	 * The balance is read fresh from the server rather than from currentUserInfo, so the tests
	 * compare against what the server actually stored.
	 */
	static int coins() throws Exception {
		return RemoteCaller.GetUserInfo(CrazyPosterApplication.getInstance().getSessionId(),
				CrazyPosterApplication.currentUser.getUserId()).getCoins();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the class name of the next started activity, or null when none was started.
	 */
	private static String started() {
		Intent next = TestSupport.next();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** User p14 has one unclaimed 30-coin prize and eleven claimed ones: pages of ten with "显示更多". */
	@Test
	public void prizesShowByPageAndAClaimAddsItsCoinsAndReloadsWithOneLoadMore() throws Exception {
		Accounts.signIn("p14", "123456", "formal");
		int before = coins();
		MyPrizesListActivity prizes = TestSupport.start(MyPrizesListActivity.class, null);
		ListView list = prizes.findViewById(R.id.myprizeslist_content_listview);
		assertEquals(before + "元", text(prizes, R.id.textVIew_coin_priz));
		// p14 has 1 + 11 = 12 prizes in all. The first load shows eleven rows plus one footer.
		assertEquals(11, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals(1, list.getFooterViewsCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("30金币", ((TextView) first.findViewById(R.id.item_prize_gift_textview)).getText().toString());

		first.findViewById(R.id.item_prize_get_textview).performClick();
		TestSupport.settle();
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 30, coins());
		assertEquals((before + 30) + "元", text(prizes, R.id.textVIew_coin_priz));
		// After the claim the list reloads with ten rows and the footer. Loading more then shows
		// all twelve rows and removes the footer.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals(1, list.getFooterViewsCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("已领取", ((TextView) row.findViewById(R.id.item_prize_state_textview)).getText().toString());

		// The footer is the last adapter item, and the load-more control sits two levels down in
		// it.
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		((ViewGroup) footer.getChildAt(0)).getChildAt(0).performClick();
		TestSupport.settle();
		assertEquals(12, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals(0, list.getFooterViewsCount());
	}

	/** lisi has one prize to claim; with the server out of reach the list and the claim each end the spinner with a message. */
	@Test
	public void aListOrClaimThatCannotReachTheServerEndsTheSpinnerWithAMessage() throws Exception {
		Accounts.signIn("lisi", "123456", "formal");
		// Offline, the list load ends with the "奖品列表获取失败" toast and the spinner hidden.
		DialogueLinesTest.offline(() -> {
			MyPrizesListActivity shut = TestSupport.start(MyPrizesListActivity.class, null);
			assertEquals("奖品列表获取失败", ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, shut.findViewById(R.id.myprizeslist_progressBar).getVisibility());
		});
		MyPrizesListActivity prizes = TestSupport.start(MyPrizesListActivity.class, null);
		ListView list = prizes.findViewById(R.id.myprizeslist_content_listview);
		// The claim control is taken while online, so only the click itself runs without the
		// server.
		View claim = list.getAdapter().getView(0, null, list).findViewById(R.id.item_prize_get_textview);
		DialogueLinesTest.offline(() -> {
			claim.performClick();
			TestSupport.settle();
		});
		assertEquals("领取失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, prizes.findViewById(R.id.myprizeslist_progressBar).getVisibility());
	}

	@Test
	public void aPrizeRowShowsTheMonthAndDayItWasStoredWith() throws Exception {
		Accounts.signIn("p14", "123456", "formal");
		MyPrizesListActivity prizes = TestSupport.start(MyPrizesListActivity.class, null);
		// The awardName, "20金币", differs from the 30-coin prizes above. The row is expected to
		// show "04-03", the month and day of updateTime.
		Award award = new Gson().fromJson("{\"id\":1,\"status\":2,\"awardType\":\"coin\",\"awardName\":\"20金币\","
				+ "\"updateTime\":\"2015-04-03T10:20:30\"}", Award.class);
		PrizeAdapter adapter = new PrizeAdapter(prizes, Arrays.asList(award));
		View row = adapter.getView(0, null, null);
		assertEquals("04-03", ((TextView) row.findViewById(R.id.item_prize_time_textview)).getText().toString());
	}

	@Test
	public void payShowsTheCoinsAndOpensRechargeAndRedeemCodes() throws Exception {
		Accounts.signIn("lisi", "123456", "formal");
		PayActivity pay = TestSupport.start(PayActivity.class, null);
		assertEquals(coins() + "元", text(pay, R.id.textView_coinnumber));
		pay.findViewById(R.id.button_direct).performClick();
		assertEquals(RechargeActivity.class.getName(), started());
		pay.findViewById(R.id.button_code).performClick();
		ShadowActivity.IntentForResult code = shadowOf(pay).getNextStartedActivityForResult();
		assertEquals(CodeActivity.class.getName(), code.intent.getComponent().getClassName());
		// The code screen is started for a result with request code 102.
		assertEquals(102, code.requestCode);
	}

	private static CodeActivity redeem(String code) {
		CodeActivity screen = TestSupport.start(CodeActivity.class, null);
		((EditText) screen.findViewById(R.id.editText_code)).setText(code);
		screen.findViewById(R.id.button_sure).performClick();
		TestSupport.settle();
		assertTrue(screen.isFinishing());
		return screen;
	}

	@Test
	public void aRedeemCodeAddsItsCoinsAndABadOneShowsTheServersReason() throws Exception {
		Accounts.newUser("formal");
		// A fresh account's balance reaches exactly 30 after this code, both in the app and on the
		// server. A second use of the same code is refused with the server's reason, the result is
		// RESULT_CANCELED and the balance stays at 30.
		CodeActivity good = redeem("CZ030D");
		assertEquals(Activity.RESULT_OK, shadowOf(good).getResultCode());
		assertEquals(30, CrazyPosterApplication.currentUserInfo.getCoins());
		assertEquals(30, coins());

		CodeActivity bad = redeem("CZ030D");
		assertEquals("兑换码已使用", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(bad).getResultCode());
		assertEquals(30, coins());
	}

	@Test
	public void aReplyWithoutStatusIsReportedAsAFailedRecharge() throws Exception {
		Accounts.newUser("formal");
		// The gateway answers rechargeByCode with HTML and no status, and try-with-resources
		// restores the server address before the toast is checked.
		try (AutoCloseable gateway = Accounts.gateway("coin!rechargeByCode", "<html>服务器维护中</html>")) {
			redeem("CZ100A");
		}
		assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWeChatRechargeAnswersUnpaidBackToRechargeAndOnlyAPaidOneReachesPay() throws Exception {
		Accounts.newUser("formal");
		RechargeActivity recharge = TestSupport.start(RechargeActivity.class, null);
		// Clicking btnPay_1 finishes the recharge screen and starts the WeChat pay entry. While
		// unpaid, the entry screen sends the user back to recharge and finishes.
		recharge.findViewById(R.id.btnPay_1).performClick();
		assertTrue(recharge.isFinishing());
		Intent answer = TestSupport.next();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		Activity entry = TestSupport.start(answer);
		assertEquals(RechargeActivity.class.getName(), started());
		assertTrue(entry.isFinishing());

		// markPaid(true) makes the next payment report as paid, so the entry screen goes on to
		// PayActivity. The finally block resets it so that later tests see unpaid again.
		WXAPIFactory.markPaid(true);
		try {
			recharge = TestSupport.start(RechargeActivity.class, null);
			recharge.findViewById(R.id.btnPay_5).performClick();
			entry = TestSupport.start(TestSupport.next());
			assertEquals(PayActivity.class.getName(), started());
			assertTrue(entry.isFinishing());
		} finally {
			WXAPIFactory.markPaid(false);
		}
	}

	@Test
	public void theUnionPayRequestGoesToTheServerThroughTheSetting() throws Exception {
		TestSupport.start(UpPayActivity.class, null);
		boolean answered = false;
		for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("app")) {
			// The request counts as answered only if some "app" log line starts with "gettn" and
			// holds both "0||" and an unpaid status.
			answered |= line.msg.startsWith("gettn") && line.msg.contains("0||") && line.msg.contains("\"status\":\"unpaid\"");
		}
		assertTrue(answered);
	}
}
