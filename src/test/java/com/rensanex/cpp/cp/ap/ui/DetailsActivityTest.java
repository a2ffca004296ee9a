/*
 * Checks the film detail screens, DetailsActivity and DetailsActivity2, against the test server.
 * Each test takes a film as a row of its column's list and stores it as the application's current
 * news. It then starts the screen with a "main" extra naming where the user came from. That extra
 * selects behaviour such as the guide overlay and which leaderboard adapter is used. Expected
 * leaderboard sizes come from RemoteCaller.GetScores, so they follow the server's data. The static
 * helpers are also imported by GameTest, which relies on their behaviour staying the same.
 */
package com.rensanex.cpp.cp.ap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.rensanex.cpp.cp.ap.AppTestRunner;
import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.TestSupport;
import com.rensanex.cpp.cp.ap.adapter.GongAdapter;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.Pager;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.http.Configuration;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.utils.PreferencesKeeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The film's detail screens: DetailsActivity (from the home lists, the banner, the game) and DetailsActivity2 (from the ad). */
@RunWith(AppTestRunner.class)
public class DetailsActivityTest {

	@Before
	public void device() {
		// Each test starts with an empty User as the current user; tests that need a known user
		// replace it with user().
		TestSupport.device();
		// Every test starts from an empty User, so a user set by an earlier test does not carry
		// over.
		CrazyPosterApplication.currentUser = new User();
	}

	/** The film as the home lists hand it on: a row of its column's list. */
	static News film(int colId, int newsId) throws Exception {
		// Searches the page that Pager(60, 1) asks for, ordered by release time. A film not on
		// that page fails the test with an AssertionError rather than returning null.
		for (News n : RemoteCaller.GetNews(colId, "releasetime", new Pager(60, 1)).getNewslist()) {
			if (n.getNewsId() == newsId) {
				return n;
			}
		}
		throw new AssertionError("no film " + newsId);
	}

	static User user(int userId, String nickName) {
		User u = new User();
		u.setUserId(userId);
		u.setNickName(nickName);
		return u;
	}

	static <T extends Activity> T open(Class<T> type, News news, String main) {
		// The screen takes the film from CrazyPosterApplication.currentNews, not from the intent,
		// so it must be set before the start; only "main" travels as an extra.
		CrazyPosterApplication.currentNews = news;
		return TestSupport.start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("main", main));
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Looks the id up under the given view, so it serves both a whole window and a single list
	 * row.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static View row(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.details_listview);
		// Builds the row from the adapter with no recycled view, so positions off screen can be
		// checked too.
		return list.getAdapter().getView(position, null, list);
	}

	static int boardSize(int newsId) throws Exception {
		// The board's size as the server reports it, used as the expected item count of the
		// leaderboard lists.
		return RemoteCaller.GetScores(-1, newsId, -1, new Pager(10000, 1)).getTopssList().size();
	}

	@Test
	public void showsTheFilmsFactsThePrizeRulesAndTheGuideOnce() throws Exception {
		DetailsActivity a = open(DetailsActivity.class, film(1, 1), "ranklistview");
		assertEquals("星海远征", text(a, R.id.textView_top));
		assertEquals("4月3日上映", text(a, R.id.textView_details_datas));
		assertEquals("科幻-", text(a, R.id.textView_types));
		assertEquals("125分钟", text(a, R.id.textView_details_duration));
		assertEquals("陈远", text(a, R.id.textView_details_directname));
		assertEquals("李明 王芳", text(a, R.id.textView_detail_starts));
		assertEquals("中国", text(a, R.id.textView_detail_areas));
		assertTrue(text(a, R.id.textView_move_review).startsWith("一艘科考飞船"));
		assertTrue(text(a, R.id.textView_detail_announcentext).startsWith("每天按当天排名发奖"));
		assertTrue(CrazyPosterApplication.currentNews.getGameUrl().endsWith("/game/play.html?newsId=1"));
		// The guide overlay shows on this first opening of the screen.
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageView_transla).getVisibility());

		// Must come after the first open: the overlay is shown once, so this second screen has it
		// gone.
		DetailsActivity again = open(DetailsActivity.class, film(1, 1), "title");
		assertEquals(View.GONE, again.findViewById(R.id.imageView_transla).getVisibility());
	}

	@Test
	public void aTappedStillOpensTheCaptionEditorAtIt() throws Exception {
		DetailsActivity a = open(DetailsActivity.class, film(1, 2), "ranklistview");
		// The stills strip is the scroller's single child; film 2 has three stills, and the middle
		// one, index 1, is tapped.
		ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.details_horizontalview)).getChildAt(0);
		assertEquals(3, strip.getChildCount());
		strip.getChildAt(1).performClick();
		Intent i = TestSupport.next();
		assertEquals(BitMapActivity.class.getName(), i.getComponent().getClassName());
		// The extras carry the tapped index as "post" (1) and the film id as "newsid" (2), with
		// "from" set to 1.
		assertEquals(1, i.getIntExtra("from", 0));
		assertEquals(2, i.getIntExtra("newsid", 0));
		assertEquals(1, i.getIntExtra("post", -1));
	}

	@Test
	public void theTrailerPlaysOrAToastSaysThereIsNone() throws Exception {
		DetailsActivity a = open(DetailsActivity.class, film(1, 3), "ranklistview");
		a.findViewById(R.id.imageView_pic_play).performClick();
		TestSupport.settle();
		Intent i = TestSupport.next();
		assertEquals(VideoPlayer.class.getName(), i.getComponent().getClassName());
		// Film 3's trailer URL is the default server plus its media path. Starting the player from
		// that intent must load the same URI and leave the video in the START state.
		assertEquals(Configuration.getDefaultServer() + "media/f3.mp4", i.getStringExtra("URL_CONTENT"));
		VideoView video = (VideoView) TestSupport.start(i).findViewById(R.id.details_center_playforlarge_videoview);
		assertEquals(i.getStringExtra("URL_CONTENT"), shadowOf(video).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		// Film 101 in column 4 has no video, so the tap only shows a toast, and TestSupport.next()
		// returns null.
		DetailsActivity article = open(DetailsActivity.class, film(4, 101), "title");
		article.findViewById(R.id.imageView_pic_play).performClick();
		TestSupport.settle();
		assertEquals("无法获取视频链接", ShadowToast.getTextOfLatestToast());
		assertEquals(null, TestSupport.next());
	}

	@Test
	public void playOpensTheGameOrLogInForACancelledUser() throws Exception {
		DetailsActivity a = open(DetailsActivity.class, film(2, 5), "ranklistview2");
		a.findViewById(R.id.details_play_button).performClick();
		assertEquals(WebViewActivity.class.getName(), TestSupport.next().getComponent().getClassName());

		// Writing the status "cancelled" between the two clicks makes the same button start login
		// instead of the game, and the details screen finishes.
		PreferencesKeeper.writePreference(a, Enums.PreferenceKeys.User_status.toString(), Enums.PreferenceType.String, "cancelled");
		a.findViewById(R.id.details_play_button).performClick();
		assertEquals(LoginActivity.class.getName(), TestSupport.next().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void theLeaderboardMarksRanksEndingIn2AndTheUsersOwnRow() throws Exception {
		CrazyPosterApplication.currentUser = user(1, "张三");
		DetailsActivity a = open(DetailsActivity.class, film(1, 1), "ranklistview");
		ListView list = (ListView) a.findViewById(R.id.details_listview);
		assertEquals(boardSize(1), list.getAdapter().getCount());
		// With rows in rank order, row 1 is rank 2, which ends in 2, so its prize mark is visible;
		// row 0 is not marked.
		assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.imageView_zhongjiang).getVisibility());
		assertEquals(View.INVISIBLE, row(a, 0).findViewById(R.id.imageView_zhongjiang).getVisibility());
		// User 1 has a score on film 1, so exactly one check must find their row labelled "我" in
		// red (0xFFFF0000); the flag fails the test if no row matched.
		boolean mine = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = (TextView) row(a, i).findViewById(R.id.textView_details_user_name);
			if ("我".equals(name.getText().toString())) {
				mine = true;
				assertEquals(0xFFFF0000, name.getCurrentTextColor());
			}
		}
		assertTrue(mine);
	}

	/** The own row is looked up by the film: 王五 played film 1 (whose id is film 2's column) but not film 2. */
	@Test
	public void noOwnRowIsAddedFromAnotherFilm() throws Exception {
		CrazyPosterApplication.currentUser = user(3, "王五");
		// Both screens must show exactly the server's board for film 2, so no extra own row for
		// user 3 may be added.
		for (Class<? extends Activity> type : java.util.Arrays.asList(DetailsActivity.class, DetailsActivity2.class)) {
			Activity a = open(type, film(1, 2), "ranklistview");
			ListView list = (ListView) a.findViewById(R.id.details_listview);
			assertEquals(boardSize(2), list.getAdapter().getCount());
		}
	}

	@Test
	public void classicFilmsShowPlainRowsWithoutPrizeRulesOrWinners() throws Exception {
		DetailsActivity a = open(DetailsActivity.class, film(1, 1), "gridView");
		ListView list = (ListView) a.findViewById(R.id.details_listview);
		// Opened from "gridView", the list uses GongAdapter, and both the prize rules and the
		// winners link are hidden.
		assertTrue(list.getAdapter() instanceof GongAdapter);
		assertEquals(boardSize(1), list.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.textView_detail_announcentext).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.textView_details_tadywinners).getVisibility());
	}

	@Test
	public void winnersLinkAndShareToWeChat() throws Exception {
		DetailsActivity a = open(DetailsActivity.class, film(1, 4), "ranklistview");
		// The winners link starts YesterDayWinnersActivity.
		a.findViewById(R.id.textView_details_tadywinners).performClick();
		assertEquals(YesterDayWinnersActivity.class.getName(), TestSupport.next().getComponent().getClassName());

		a.findViewById(R.id.imageView_my_return).performClick();
		// The return image opens a share popup, looked up as the latest popup on the application's
		// shadow. WeChat and Moments each start WXEntryActivity, and the title image closes it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.imageView_weixin_share).performClick();
		assertEquals("com.rensanex.cpp.cp.ap.wxapi.WXEntryActivity", TestSupport.next().getComponent().getClassName());
		popup.getContentView().findViewById(R.id.imageView_pengyou_share).performClick();
		assertEquals("com.rensanex.cpp.cp.ap.wxapi.WXEntryActivity", TestSupport.next().getComponent().getClassName());
		popup.getContentView().findViewById(R.id.imageView_weibo_share).performClick();
		popup.getContentView().findViewById(R.id.imageView_titletop).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void theAdLandingShowsTheFilmAndItsLeaderboard() throws Exception {
		// DetailsActivity2 is started with a null "main" and shows the same facts and board as
		// DetailsActivity.
		DetailsActivity2 a = open(DetailsActivity2.class, film(1, 1), null);
		assertEquals("陈远", text(a, R.id.textView_details_directname));
		assertEquals("4月3日上映", text(a, R.id.textView_details_datas));
		assertEquals(boardSize(1), ((ListView) a.findViewById(R.id.details_listview)).getAdapter().getCount());
		assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.imageView_zhongjiang).getVisibility());
		// Its back area starts MainActivity.
		a.findViewById(R.id.relativlayout_back).performClick();
		assertEquals(MainActivity.class.getName(), TestSupport.next().getComponent().getClassName());
	}

	@Test
	public void theAdLandingOpensWithAReleaseDateThatDoesNotSplit() throws Exception {
		News n = film(1, 1);
		// A release time with no separator in it must still let the screen open and fill its
		// board.
		n.setReleaseTime("待定");
		DetailsActivity2 a = open(DetailsActivity2.class, n, null);
		assertEquals(boardSize(1), ((ListView) a.findViewById(R.id.details_listview)).getAdapter().getCount());
	}

	/** A leaderboard out of reach ends the spinner with a message; an empty reply for the prize rules crashes no thread. */
	@Test
	public void aLeaderboardOutOfReachOrAnEmptyRulesReply() throws Exception {
		News n = film(1, 1);
		java.util.List<Class<? extends Activity>> both = java.util.Arrays.asList(DetailsActivity.class, DetailsActivity2.class);
		for (Class<? extends Activity> type : both) {
			// The one-element array lets the lambda hand the started activity back out. offline
			// makes the server unreachable during the start only.
			Activity[] a = new Activity[1];
			DialogueLinesTest.offline(() -> a[0] = open(type, n, "ranklistview"));
			assertEquals(View.GONE, a[0].findViewById(R.id.progressBar_details1).getVisibility());
			assertEquals(View.VISIBLE, a[0].findViewById(R.id.details_listview).getVisibility());
			// Each screen ends its spinner, still shows the list and reports the failure with this
			// toast.
			assertEquals("未获取到排名，请稍候重试", ShadowToast.getTextOfLatestToast());
		}
		// Any crash on a background thread goes to the default handler, so one is installed that
		// records it. The previous handler is saved so it can be put back.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] crash = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		// Inside this block, the gateway for "dictionary!getConf" is given an empty string. The
		// rules text on both screens must then come out empty.
		try (AutoCloseable g = Accounts.gateway("dictionary!getConf", "")) {
			for (Class<? extends Activity> type : both) {
				assertEquals("", text(open(type, n, "ranklistview"), R.id.textView_detail_announcentext));
			}
		} finally {
			// Restored in finally so the recording handler never outlives this test, even when an
			// assertion fails.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// Checked after the handler is restored: no thread may have crashed while the empty reply
		// was handled.
		assertEquals(null, crash[0]);
	}
}
