/*
 * Runs the ticket screens through the branches outside the main flow, using TicketFlowTest's
 * sign-in and its open, seat, tap and text helpers. Each test starts a screen with
 * TestSupport.start and acts by click or by sent touch events. It settles the main looper while
 * worker threads talk to the local server, then checks toasts, the next started intent,
 * preferences or the order table. Where a test loops, it covers both the Mopon and the KouTicket
 * channel; some tests call adapters, TicketAPI or ConfigCache directly.
 */
package com.rensanex.cpp.cp.ap.seatonline;

import static com.rensanex.cpp.cp.ap.seatonline.TicketFlowTest.open;
import static com.rensanex.cpp.cp.ap.seatonline.TicketFlowTest.seat;
import static com.rensanex.cpp.cp.ap.seatonline.TicketFlowTest.tap;
import static com.rensanex.cpp.cp.ap.seatonline.TicketFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rensanex.cpp.cp.ap.AppTestRunner;
import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.TestSupport;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.dao.OrderInfoDao;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.Enums.SeatOnLineType;
import com.rensanex.cpp.cp.ap.domain.UserInfo;
import com.rensanex.cpp.cp.ap.http.MoponCaller;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.http.TicketAPI;
import com.rensanex.cpp.cp.ap.server.LocalServer;
import com.rensanex.cpp.cp.ap.ui.CinemaActivity;
import com.rensanex.cpp.cp.ap.ui.LoginActivity;
import com.rensanex.cpp.cp.ap.ui.MyScreenActivity;
import com.rensanex.cpp.cp.ap.ui.PayActivity;
import com.rensanex.cpp.cp.ap.ui.SDUtils;
import com.rensanex.cpp.cp.ap.utils.Encrypt;
import com.rensanex.cpp.cp.ap.utils.PreferencesKeeper;
import com.rensanex.cpp.cp.ap.utils.StringUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The ticket screens' other branches: the city, refused and couple seats, log-in first, coupon, recharge, time-out, entries, the reply cache. */
@RunWith(AppTestRunner.class)
public class TicketCasesTest {
	/**
	 * Used for its signIn, which runs before every test here.
	 */
	private final TicketFlowTest flow = new TicketFlowTest();
	private CrazyPosterApplication app;

	@Before
	public void signIn() throws Exception {
		flow.signIn();
		app = CrazyPosterApplication.getInstance();
	}

	/** The seat screen for a later screening of the film at the cinema, as the screening list opens it. */
	private SelectMovieSeatActivity seats(SeatOnLineType channel, String cinemaNo, String filmNo) throws Exception {
		// The channel, city, cinema and film are set on the application, as the screening list
		// would leave them; the intent itself carries only the screening, under "Seq".
		CrazyPosterApplication.seatonline_type = channel;
		CrazyPosterApplication.cityId = "110100";
		// Mopon screenings come from MoponCaller; KouTicket screenings come from the application's
		// _api, which takes numeric ids.
		List<ShowInfo> shows = channel == SeatOnLineType.Mopon ? MoponCaller.getShowTimeByCinemaNoFilmNo(cinemaNo, filmNo)
				: CrazyPosterApplication._api.getPlans(Integer.parseInt(cinemaNo), Integer.parseInt(filmNo));
		app.CinemaNo = cinemaNo;
		app.FilmNo = filmNo;
		app.cinemaName = "影院" + cinemaNo;
		app.filmName = "影片" + filmNo;
		Intent intent = new Intent(app, SelectMovieSeatActivity.class);
		intent.putExtra("Seq", shows.get(shows.size() - 1));
		return TestSupport.start(SelectMovieSeatActivity.class, intent);
	}

	/** The pay screen for a new one-seat order, as the seat screen opens it. */
	private SeatPayActivity pay(SeatOnLineType channel) throws Exception {
		SelectMovieSeatActivity seats = seats(channel, "302", "2003");
		// The tests pass 1 to seat for a free seat, 0 for a sold one and 3 for a couple seat; tap
		// chooses the cell it returns.
		int[] free = seat(seats, 1);
		tap(seats, free[0], free[1]);
		seats.findViewById(R.id.pickseat_btn).performClick();
		TestSupport.settle();
		// The pay screen is started from the intent the seat screen fired after settling.
		return open(TestSupport.next(), SeatPayActivity.class);
	}

	@Test
	public void aCityChosenFromTheIndexIsKeptForItsChannelAndTheListReloads() throws Exception {
		// Runs once for each channel, because each channel keeps its city number under its own
		// preference key.
		for (SeatOnLineType channel : Arrays.asList(SeatOnLineType.Mopon, SeatOnLineType.KouTicket)) {
			CrazyPosterApplication.seatonline_type = channel;
			ExpandableCinemaListActivity list = TestSupport.start(ExpandableCinemaListActivity.class,
					new Intent().putExtra("title", "title"));
			list.findViewById(R.id.textView_cin_are).performClick();
			Intent choose = TestSupport.next();
			AreaChooseActivity area = open(choose, AreaChooseActivity.class);
			ListView cities = (ListView) area.findViewById(R.id.areachoose_listview);
			assertEquals(4, cities.getAdapter().getCount());
			SideBar index = (SideBar) area.findViewById(R.id.areachoose_sidebar);
			index.layout(0, 0, 20, 270); // 27 letters, 10 px each: "S" is the 19th
			long t = SystemClock.uptimeMillis();
			// With 10 px per entry, y = 185 lands in entry 18 counted from zero (180 to 189). That
			// moves the city list to row 3, the first S city.
			index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 185, 0));
			assertEquals(3, cities.getSelectedItemPosition());
			// Choosing row 3 must set 上海 as the city name, store 310100 under the channel's key,
			// and finish the chooser with RESULT_OK.
			cities.performItemClick(null, 3, 3);
			assertEquals("上海", CrazyPosterApplication.cityName);
			String key = (channel == SeatOnLineType.Mopon ? Enums.PreferenceKeys.MoponCityNo : Enums.PreferenceKeys.KouCityNo).toString();
			assertEquals("310100", PreferencesKeeper.getString(app, key, null));
			assertEquals(Activity.RESULT_OK, shadowOf(area).getResultCode());
			assertTrue(area.isFinishing());

			// The chooser's result is handed to the list by hand. After the reload, the header
			// must read 上海 and the groups must be exactly 徐汇区 and 浦东新区.
			shadowOf(list).receiveResult(choose, Activity.RESULT_OK, null);
			TestSupport.settle();
			assertEquals("上海", text(list, R.id.textView_cin_are));
			ExpandableListAdapter groups = ((ExpandableListView) list.findViewById(R.id.cinemalist_expandable_listview)).getExpandableListAdapter();
			List<Object> districts = new ArrayList<Object>();
			for (int i = 0; i < groups.getGroupCount(); i++) {
				districts.add(groups.getGroup(i));
			}
			assertTrue(districts.toString(), districts.containsAll(Arrays.asList("徐汇区", "浦东新区")) && districts.size() == 2);
		}
	}

	@Test
	public void soldSeatsAndSeatsAnotherOrderTookAreRefused() throws Exception {
		for (SeatOnLineType channel : Arrays.asList(SeatOnLineType.Mopon, SeatOnLineType.KouTicket)) {
			SelectMovieSeatActivity seats = seats(channel, "302", "2001");
			int[] sold = seat(seats, 0);
			tap(seats, sold[0], sold[1]);
			// Tapping a sold seat must choose nothing.
			assertEquals(0, seats.selectedSeats.size());

			int[] free = seat(seats, 1);
			tap(seats, free[0], free[1]);
			SeatMo chosen = seats.selectedSeats.get(0);
			ShowInfo show = (ShowInfo) seats.getIntent().getSerializableExtra("Seq");
			// A second order takes the same seat through the channel's own API, so the screen's
			// submit finds it taken. For Mopon the seat text is locNo, then "_", then the seat
			// name with 排 turned into "_" and 座 removed; locNo A and 3排5座 give A_3_5.
			OrderInfo other = channel == SeatOnLineType.Mopon
					? MoponCaller.createSeatTicketOrder("13800000009", "302", "2001", show.getSeqNo(), show.getHallNo(), show.getSalePrice(),
							chosen.locNo + "_" + chosen.seatName.replace("排", "_").replace("座", ""), "110100")
					: CrazyPosterApplication._api.addTicketOrder(null, show.getSeqNo(), chosen.seatNo, "13800000009", 0);
			assertTrue(other.getOrderNo() != null);

			seats.findViewById(R.id.pickseat_btn).performClick();
			TestSupport.settle();
			// A refused submit shows a toast ending in 已售出或已锁定, starts no screen and saves no
			// order for the channel.
			assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("已售出或已锁定"));
			assertNull(TestSupport.next());
			assertNull(new OrderInfoDao(app, CrazyPosterApplication.db).getOrderInfoList(channel.toString()));
		}
	}

	@Test
	public void aCoupleSeatLetGoIsACoupleSeatAgain() throws Exception {
		SelectMovieSeatActivity seats = seats(SeatOnLineType.Mopon, "301", "2001");
		int[] couple = seat(seats, 3);
		tap(seats, couple[0], couple[1]);
		assertEquals(1, seats.selectedSeats.size());
		tap(seats, couple[0], couple[1]);
		assertEquals(0, seats.selectedSeats.size());
		// After the release, seat(seats, 3) must find the same cell again, so the seat goes back
		// to couple status and not to a plain free one.
		assertEquals(couple[0], seat(seats, 3)[0]);
		assertEquals(couple[1], seat(seats, 3)[1]);
	}

	@Test
	public void aDragLeftwardOrEndingInASmallStepChoosesNoSeat() throws Exception {
		SelectMovieSeatActivity seats = seats(SeatOnLineType.KouTicket, "302", "2003");
		int[] free = seat(seats, 1);
		// Two gestures start on a free seat. One moves left (-3, then -6). The other moves right
		// but ends with a step of only 0.5 px (3 to 3.5). Neither may choose the seat.
		for (float[] steps : new float[][] { { -3f, -6f }, { 3f, 3.5f } }) {
			// This is the seat's centre in view coordinates: row or column plus a half, times the
			// scaled seat width. Only x adds the horizontal offset.
			float w = seats.seatTableView.getSeatWidth(), x = (free[1] + 0.5f) * w + seats.seatTableView.mPosX, y = (free[0] + 0.5f) * w;
			long t = SystemClock.uptimeMillis();
			seats.seatTableView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (float dx : steps) {
				seats.seatTableView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
			}
			seats.seatTableView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + steps[1], y, 0));
			assertEquals(0, seats.selectedSeats.size());
		}
	}

	@Test
	public void aKouOrderReplyWithoutSeatsIsStillTheOrderMade() throws Exception {
		// A throwaway HTTP server on a free port answers every path with an order that has no
		// seats field. TicketAPI must still return the order number, with an empty seat string.
		HttpServer kou = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		kou.createContext("/", ex -> {
			byte[] body = "{\"order\":{\"orderId\":\"K9\",\"money\":\"35.5\"}}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		kou.start();
		try {
			OrderInfo order = new TicketAPI("http://127.0.0.1:" + kou.getAddress().getPort() + "/", 1, "k", "d", false)
					.addTicketOrder(null, "1001", "1", "13800000009", 0);
			assertEquals("K9", order.getOrderNo());
			assertEquals("", order.getSeats());
		} finally {
			kou.stop(0);
		}
	}

	@Test
	public void aCityWithoutCinemasForTheFilmShowsNoAreas() throws Exception {
		CrazyPosterApplication.seatonline_type = SeatOnLineType.KouTicket;
		// The film comes from the local server, and the Kou city preferences are written before
		// the list starts, so it loads for 成都, where this film isn't shown.
		CrazyPosterApplication.currentNews = RemoteCaller.GetNews(1); // not shown in 成都
		PreferencesKeeper.writePreference(app, Enums.PreferenceKeys.KouCityName.toString(), Enums.PreferenceType.String, "成都");
		PreferencesKeeper.writePreference(app, Enums.PreferenceKeys.KouCityNo.toString(), Enums.PreferenceType.String, "510100");
		ExpandableCinemaListActivity list = TestSupport.start(ExpandableCinemaListActivity.class,
				new Intent().putExtra("title", "title").putExtra("newsId", 1));
		// An empty result shows a 没有数据 toast, and opening the area filter then adds no key views.
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		list.findViewById(R.id.cinemalist_tab3).performClick();
		list.findViewById(R.id.cinemalist_fc_sq).performClick();
		assertEquals(0, ((ViewGroup) list.findViewById(R.id.cinemalist_fc_keys)).getChildCount());
	}

	@Test
	public void aUserNotFormalLogsInFirst() throws Exception {
		// With the user status "temp", submitting opens LoginActivity and finishes the seat screen
		// instead of placing an order.
		PreferencesKeeper.writePreference(app, Enums.PreferenceKeys.User_status.toString(), Enums.PreferenceType.String, "temp");
		SelectMovieSeatActivity seats = seats(SeatOnLineType.KouTicket, "302", "2003");
		int[] free = seat(seats, 1);
		tap(seats, free[0], free[1]);
		seats.findViewById(R.id.pickseat_btn).performClick();
		assertEquals(LoginActivity.class.getName(), TestSupport.next().getComponent().getClassName());
		assertTrue(seats.isFinishing());
	}

	@Test
	public void aCouponCodeLowersTheCoinsPaid() throws Exception {
		SeatPayActivity pay = pay(SeatOnLineType.Mopon);
		// Read before paying, so the exact amount taken can be checked.
		int coins = CrazyPosterApplication.currentUserInfo.getCoins();
		((TextView) pay.findViewById(R.id.editText_seat_code)).setText("YH10");
		// Code YH10 lowers the price, so the screen shows 200 coins to pay. Paying opens
		// MyOrderActivity and takes exactly those 200 coins.
		pay.findViewById(R.id.seat_seatpay_use).performClick();
		TestSupport.settle();
		assertEquals("已优惠10元", text(pay, R.id.editText_seat_code));
		assertEquals("应付金币:200", text(pay, R.id.seatpay_paycoin));
		pay.findViewById(R.id.seatpay_pay).performClick();
		TestSupport.settle();
		assertEquals(MyOrderActivity.class.getName(), TestSupport.next().getComponent().getClassName());
		assertEquals(coins - 200, CrazyPosterApplication.currentUserInfo.getCoins());
	}

	@Test
	public void aRechargeShowsTheNewBalanceAndAFailedOneSaysSo() throws Exception {
		SeatPayActivity pay = pay(SeatOnLineType.KouTicket);
		// The recharge button opens PayActivity. A cancelled result shows the buy_gold_failed
		// toast; an OK result makes the screen show the balance in currentUserInfo at that moment.
		pay.findViewById(R.id.seat_line_pay).performClick();
		Intent recharge = TestSupport.next();
		assertEquals(PayActivity.class.getName(), recharge.getComponent().getClassName());
		shadowOf(pay).receiveResult(recharge, Activity.RESULT_CANCELED, null);
		assertEquals(pay.getString(R.string.buy_gold_failed), ShadowToast.getTextOfLatestToast());
		// as the recharge screens leave the balance after a redeemed code
		int coins = CrazyPosterApplication.currentUserInfo.getCoins() + 100;
		CrazyPosterApplication.currentUserInfo = new Gson().fromJson("{\"userId\":15,\"coins\":" + coins + "}", UserInfo.class);
		shadowOf(pay).receiveResult(recharge, Activity.RESULT_OK, null);
		assertEquals("剩余金币：" + coins + "金币", text(pay, R.id.seatpay_coin));
	}

	@Test
	public void afterFifteenMinutesTheOrderCannotBePaid() throws Exception {
		SeatPayActivity pay = pay(SeatOnLineType.KouTicket);
		// Right after opening, the pay button reads 14 minutes and some 50 seconds. Moving the
		// main looper's clock on by 15 minutes turns it into 订单超时; a click then only shows a toast
		// and starts nothing.
		assertTrue(text(pay, R.id.seatpay_pay).startsWith("订单支付(14分5"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		assertEquals("订单超时", text(pay, R.id.seatpay_pay));
		pay.findViewById(R.id.seatpay_pay).performClick();
		assertEquals("订单超时，请重新提交", ShadowToast.getTextOfLatestToast());
		assertNull(TestSupport.next());
	}

	@Test
	public void aConfirmationTheChannelRefusesIsShownAndTheOrderStaysUnpaid() throws Exception {
		SeatPayActivity pay = pay(SeatOnLineType.Mopon);
		// The channel refuses the confirmation, so 支付失败 is shown and no screen opens. The stored
		// order keeps status 4, whether found in the Mopon list or by app.OrderNo.
		CrazyPosterApplication.currentUser.setContact("13900000099"); // not the number the order was made for
		pay.findViewById(R.id.seatpay_pay).performClick();
		TestSupport.settle();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertNull(TestSupport.next());
		assertEquals(4, new OrderInfoDao(app, CrazyPosterApplication.db).getOrderInfoList("Mopon").get(0).getOrderStatus());
		assertEquals(4, new OrderInfoDao(app, CrazyPosterApplication.db).getOrderInfoByNo(app.OrderNo).getOrderStatus());
	}

	@Test
	public void theAccountsOrderRowOpensMyOrdersAndTheOtherChannelScreenCloses() throws Exception {
		MyScreenActivity my = TestSupport.start(MyScreenActivity.class, new Intent());
		// Clears the screens MyScreenActivity started while loading, so the next intent read is
		// the one the order row opens.
		while (TestSupport.next() != null) {
		}
		my.findViewById(R.id.relativelayout_dindan).performClick();
		open(TestSupport.next(), MyOrderActivity.class);
		// With no orders saved, the order list shows its empty-list toast.
		assertEquals("亲，您还没有订单，赶紧去下单吧！", ShadowToast.getTextOfLatestToast());

		CinemaActivity cinema = TestSupport.start(CinemaActivity.class, new Intent());
		// Tapping the top image closes the cinema screen.
		cinema.findViewById(R.id.imageView_top).performClick();
		assertTrue(cinema.isFinishing());
	}

	@Test
	public void aRecycledCinemaRowDropsTheOldPrice() {
		Cinema priced = new Cinema();
		priced.setLowestPrice(35.5f);
		priced.setDistance(1500);
		Cinema unpriced = new Cinema();
		FrameLayout parent = new FrameLayout(app);
		CinemaAdapter near = new CinemaAdapter(app, Arrays.asList(priced, unpriced));
		// The row built for the priced cinema, showing ￥35.50起, is reused for a cinema with no
		// price, and its price text must be cleared to empty. The grouped adapter's getChildView
		// is checked the same way.
		View row = near.getView(0, null, parent);
		assertEquals("￥35.50起", priceText(row));
		near.getView(1, row, parent);
		assertEquals("", priceText(row));

		HashMap<String, List<Cinema>> map = new HashMap<String, List<Cinema>>();
		map.put("朝阳区", Arrays.asList(priced, unpriced));
		ExpandableCinemaListAdapter grouped = new ExpandableCinemaListAdapter(app, map);
		row = grouped.getChildView(0, 0, false, null, parent);
		assertEquals("￥35.50起", priceText(row));
		grouped.getChildView(0, 1, true, row, parent);
		assertEquals("", priceText(row));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes images as a device does
	public void aCachedReplyLastsHoursNotSeconds() {
		// The address comes from a LocalServer. The cache file is named by the MD5 of the URL
		// after replaceUrlWithPlus, inside the package's Cache/ folder.
		String url = LocalServer.start().url() + "/movie/service/cinema_Query?110100";
		ConfigCache.setUrlCache("{\"cinemas\":[]}", url);
		File cached = new File(SDUtils.getPackagePath("Cache/") + Encrypt.toMD5(StringUtils.replaceUrlWithPlus(url)));
		Enums.NetStatus net = CrazyPosterApplication.getNetStatus();
		// Wi-Fi is set for the checks, and the earlier status is put back in finally so other
		// tests see it unchanged.
		CrazyPosterApplication.setNetStatus(Enums.NetStatus.WIFI);
		try {
			// The file's time is set back: one hour old still gives the text, six hours old gives
			// null, so on Wi-Fi the cache's age limit lies between the two.
			assertTrue(cached.setLastModified(System.currentTimeMillis() - 3600 * 1000));
			assertEquals("{\"cinemas\":[]}", ConfigCache.getUrlCache(url));
			assertNull(ConfigCache.getBitmapCache(url)); // text is no picture
			assertTrue(cached.setLastModified(System.currentTimeMillis() - 6 * 3600 * 1000));
			assertNull(ConfigCache.getUrlCache(url));
		} finally {
			CrazyPosterApplication.setNetStatus(net);
		}
	}

	private static String priceText(View row) {
		return ((TextView) row.findViewById(R.id.item_cinema_price)).getText().toString();
	}
}
