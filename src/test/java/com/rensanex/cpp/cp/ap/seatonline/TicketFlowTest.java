/*
 * Drives the seat-booking flow end to end through Robolectric screens backed by the local server,
 * once for each of the two ticket channels. signIn fills the application's static session, user,
 * user info and coin rate before each test. walk then chains the screens: it takes each started
 * intent from TestSupport.next and opens it with open, which checks the target class first. Along
 * the way it finds seats by reading the seat map through reflection, taps them with synthetic
 * touch events, and checks the price label, the local order rows and the coin balance. The two
 * tests differ only in the channel row picked, the news item and the seat price.
 */
package com.rensanex.cpp.cp.ap.seatonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.AppTestRunner;
import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.TestSupport;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.dao.OrderInfoDao;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.http.DoRemoteResult;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.ui.DetailsActivity;
import com.rensanex.cpp.cp.ap.utils.Encrypt;
import com.rensanex.cpp.cp.ap.utils.PreferencesKeeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The ticket flow against the local server, for both wired channels: from a film's buy button to the voucher. */
@RunWith(AppTestRunner.class)
public class TicketFlowTest {
	/**
	 * Set in signIn and later used to grant the location permission, reach the location service
	 * and build the order DAO.
	 */
	private CrazyPosterApplication app;

	/** A signed-in user, as the log-in leaves the app: session, user, balance, coin rate, status "formal". */
	@Before
	public void signIn() throws Exception {
		TestSupport.device();
		app = CrazyPosterApplication.getInstance();
		// The login reply goes through doResult, and element [1] of the split result is used as
		// the session id for every later call.
		String session = DoRemoteResult.doResult(RemoteCaller.Login("piaoyou", Encrypt.toMD5("123456")))[1];
		app.setSessionId(session);
		CrazyPosterApplication.currentUser = RemoteCaller.GetUser(session, "piaoyou");
		CrazyPosterApplication.currentUserInfo = RemoteCaller.GetUserInfo(session, CrazyPosterApplication.currentUser.getUserId());
		CrazyPosterApplication.coinRate = RemoteCaller.getCoinRate();
		PreferencesKeeper.writePreference(app, Enums.PreferenceKeys.User_status.toString(), Enums.PreferenceType.String, "formal");
	}

	/**
	 * Fails with "nothing started" when no intent is pending. It then asserts that the intent
	 * targets type before starting it, so the unchecked cast only runs on an intent whose
	 * component class name is already known to match.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent, Class<T> type) throws Exception {
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return (T) TestSupport.start(intent);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A tap on the seat map at the middle of seat [row][column]. */
	static void tap(SelectMovieSeatActivity a, int row, int column) {
		// Both axes use the seat width, so each cell is square, and the pan offsets mPosX and
		// mPosY are added in. For example, with row 1, column 2, width 40 and no pan, the tap
		// lands at x = 100, y = 60.
		float w = a.seatTableView.getSeatWidth(), x = (column + 0.5f) * w + a.seatTableView.mPosX, y = (row + 0.5f) * w + a.seatTableView.mPosY;
		long t = SystemClock.uptimeMillis();
		// A DOWN event and an UP event 50 ms later at the same point, so the view receives a tap
		// rather than a drag.
		a.seatTableView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.seatTableView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The first seat of the map with the status, as {row, column}. */
	static int[] seat(SelectMovieSeatActivity a, int status) {
		SeatMo[][] table;
		try {
			// seatTable is a private field of the activity, so it is read through reflection; a
			// rename turns this into an IllegalStateException.
			java.lang.reflect.Field f = SelectMovieSeatActivity.class.getDeclaredField("seatTable");
			f.setAccessible(true);
			table = (SeatMo[][]) f.get(a);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// The scan goes row by row, so the lowest row wins and, within it, the lowest column.
		for (int i = 0; i < table.length; i++) {
			for (int j = 0; j < table[i].length; j++) {
				if (table[i][j] != null && table[i][j].status == status) {
					return new int[] { i, j };
				}
			}
		}
		// Callers index the result directly, so a map with no seat of that status fails there with
		// a NullPointerException.
		return null;
	}

	@Test
	public void moponFromTheBuyButtonToTheVoucher() throws Exception {
		// Row 2 of the channel list selects Mopon; news 1 is used and each seat costs 40, so two
		// seats cost ￥80.0 and 800 coins.
		walk(2, Enums.SeatOnLineType.Mopon, 1, 40f);
	}

	@Test
	public void kouFromTheBuyButtonToTheVoucher() throws Exception {
		// Row 1 selects KouTicket; news 2 is used at 35.5 a seat, so two seats cost ￥71.0 and 710
		// coins.
		walk(1, Enums.SeatOnLineType.KouTicket, 2, 35.5f);
	}

	private void walk(int row, Enums.SeatOnLineType channel, int newsId, float price) throws Exception {
		// J1: the buy button of a now-showing film opens the channel choice for it
		CrazyPosterApplication.currentNews = RemoteCaller.GetNews(newsId);
		// Every intent started while the details screen loads is drained, so the next pending
		// intent is the one the buy button starts.
		DetailsActivity details = TestSupport.start(DetailsActivity.class, new Intent().putExtra("main", "ranklistview"));
		while (TestSupport.next() != null) {
		}
		assertEquals(View.VISIBLE, details.findViewById(R.id.imageView_details_buy).getVisibility());
		details.findViewById(R.id.imageView_details_buy).performClick();
		ChannelOptionActivity channels = open(TestSupport.next(), ChannelOptionActivity.class);
		ListView rows = (ListView) channels.findViewById(R.id.channel_listview);
		// Checking that row 1 carries the seat_ko title pins the list order that the row index
		// depends on.
		assertEquals(channels.getString(R.string.seat_ko), ((java.util.Map<?, ?>) rows.getItemAtPosition(1)).get("ItemTitle"));
		rows.performItemClick(null, row, row);
		assertEquals(channel, CrazyPosterApplication.seatonline_type);

		// J2: the cinemas of the city showing the film, by district, and the nearest ones to the device
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.907);
		here.setLongitude(116.428);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		ExpandableCinemaListActivity list = open(TestSupport.next(), ExpandableCinemaListActivity.class);
		String film = CrazyPosterApplication.currentNews.getTitle();
		assertEquals(film, text(list, R.id.textView_fian_name));
		assertEquals("北京", text(list, R.id.textView_cin_are));
		ExpandableListView groups = (ExpandableListView) list.findViewById(R.id.cinemalist_expandable_listview);
		assertTrue(groups.getExpandableListAdapter().getGroupCount() >= 2);
		Cinema first = (Cinema) groups.getExpandableListAdapter().getChild(0, 0);
		assertEquals(groups.getExpandableListAdapter().getGroup(0), first.getAreaName());
		assertTrue(first.getLowestPrice() > 0);
		list.findViewById(R.id.cinemalist_tab2).performClick();
		ListView near = (ListView) list.findViewById(R.id.cinemalist_near_listview);
		assertEquals(View.VISIBLE, near.getVisibility());
		// The nearest tab lists three cinemas: the closest is named first with a distance of
		// "111米", and the other two follow in increasing distance.
		assertEquals(3, near.getAdapter().getCount());
		assertEquals("东单影剧院", ((Cinema) near.getAdapter().getItem(0)).getCinemaName());
		assertEquals("111米", ((TextView) near.getAdapter().getView(0, null, near).findViewById(R.id.item_cinema_distance)).getText().toString());
		assertTrue(((Cinema) near.getAdapter().getItem(1)).getDistance() < ((Cinema) near.getAdapter().getItem(2)).getDistance());
		// Flat position 1 is the first child of group 0, which is the cinema held in first; the
		// next screen is checked against its name.
		groups.performItemClick(null, 1, 0);

		// J4: the cinema's films, the chosen one first, and its screenings by date
		ShowTimeActivity show = open(TestSupport.next(), ShowTimeActivity.class);
		assertEquals(first.getCinemaName(), text(show, R.id.cinemainfo_name));
		assertEquals(film, text(show, R.id.cinemainfo_filmname));
		assertTrue(((android.widget.LinearLayout) show.findViewById(R.id.cinema_date_layout)).getChildCount() >= 2);
		ListView sessions = (ListView) show.findViewById(R.id.cinemainfo_list);
		assertTrue(sessions.getAdapter().getCount() > 0);
		sessions.performItemClick(null, 0, 0);

		// J5: the seat map; a seat chosen, let go and chosen again with another; the order is made and kept as unpaid
		SelectMovieSeatActivity seats = open(TestSupport.next(), SelectMovieSeatActivity.class);
		assertEquals(film, text(seats, R.id.pickseat_filmname));
		// Status 1 is the status the first tapped seat leaves after a second tap. That is why a
		// later search for status 1 returns a different seat b once a is chosen again.
		int[] a = seat(seats, 1);
		tap(seats, a[0], a[1]);
		// Float concatenation gives "￥40.0" or "￥35.5"; deselecting the only seat brings the total
		// back to "￥0.0".
		assertEquals("￥" + price, text(seats, R.id.pickseat_price));
		tap(seats, a[0], a[1]);
		assertEquals("￥0.0", text(seats, R.id.pickseat_price));
		tap(seats, a[0], a[1]);
		int[] b = seat(seats, 1);
		tap(seats, b[0], b[1]);
		assertEquals("￥" + 2 * price, text(seats, R.id.pickseat_price));
		assertEquals(2, ((android.view.ViewGroup) seats.findViewById(R.id.pickseat_selected_layout)).getChildCount());
		seats.findViewById(R.id.pickseat_btn).performClick();
		// settle lets the order request run before the pay screen's intent is taken; without it,
		// next() may return nothing.
		TestSupport.settle();
		SeatPayActivity pay = open(TestSupport.next(), SeatPayActivity.class);
		OrderInfoDao dao = new OrderInfoDao(app, CrazyPosterApplication.db);
		List<OrderInfo> orders = dao.getOrderInfoList(channel.toString());
		// Before payment the saved row for the channel has status 4; after payment the order list
		// shows status 1.
		assertEquals(4, orders.get(0).getOrderStatus());

		// J6: paid in coins, confirmed with the channel, the local row paid
		int coins = CrazyPosterApplication.currentUserInfo.getCoins();
		assertTrue(text(pay, R.id.seatpay_seats).matches("\\d+排\\d+座/\\d+排\\d+座"));
		// The coin price is the amount times ten, rounded: 2 × 40 × 10 = 800, and 2 × 35.5 × 10 =
		// 710.
		assertEquals("应付金币:" + Math.round(2 * price * 10), text(pay, R.id.seatpay_paycoin));
		pay.findViewById(R.id.seatpay_pay).performClick();
		TestSupport.settle();
		// The toast text is also the failure message, so any error toast raised by the payment
		// shows up in the report.
		assertNull(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast());
		MyOrderActivity mine = open(TestSupport.next(), MyOrderActivity.class);
		assertEquals(coins - Math.round(2 * price * 10), CrazyPosterApplication.currentUserInfo.getCoins());

		// J7: my orders of the channel; a paid one opens its voucher
		ListView list2 = (ListView) mine.findViewById(R.id.myorder_list);
		OrderInfo paid = (OrderInfo) list2.getAdapter().getItem(0);
		assertEquals(1, paid.getOrderStatus());
		assertEquals(film, paid.getFilmNo());
		list2.performItemClick(null, 0, 0);

		// J8: the voucher
		OrderDetailActivity voucher = open(TestSupport.next(), OrderDetailActivity.class);
		// The voucher text is passed as the message, so a mismatch prints what was shown.
		assertTrue(text(voucher, R.id.seatpay_orderDetail), text(voucher, R.id.seatpay_orderDetail).startsWith("取票码"));
		// Only the Mopon channel is checked for a voucher line and a voucher image.
		if (channel == Enums.SeatOnLineType.Mopon) {
			assertTrue(text(voucher, R.id.seatpay_voucher).startsWith("取票码："));
			assertNotNull(((ImageView) voucher.findViewById(R.id.seatpay_voucher_img)).getDrawable());
		}
	}
}
