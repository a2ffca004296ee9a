/*
 * Tests the film's game flow against the test server. The game page's score reaches
 * GameScoreActivity through the WebView's JavaScript interface, and the score screen then submits
 * and ranks the score. My ranks, yesterday's winners and the home rows' game data are compared
 * with RemoteCaller's answers. The current film and user are set on CrazyPosterApplication before
 * each screen starts, because the screens read them from there. Scores stay on the server between
 * tests, so the tests that submit scores use user ids of their own.
 */
package com.rensanex.cpp.cp.ap.ui;

import static com.rensanex.cpp.cp.ap.ui.DetailsActivityTest.film;
import static com.rensanex.cpp.cp.ap.ui.DetailsActivityTest.text;
import static com.rensanex.cpp.cp.ap.ui.DetailsActivityTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.rensanex.cpp.cp.ap.AppTestRunner;
import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.TestSupport;
import com.rensanex.cpp.cp.ap.adapter.MainAdapter;
import com.rensanex.cpp.cp.ap.adapter.YesterDayWinnersAdapter;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.Pager;
import com.rensanex.cpp.cp.ap.domain.Tops;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.http.HttpUtil;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The film's game and its score screen, my ranks, yesterday's winners and the rows' game data. */
@RunWith(AppTestRunner.class)
public class GameTest {

	@Before
	public void device() {
		TestSupport.device();
		CrazyPosterApplication.currentUser = new User();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setClass gives the intent an explicit component for the requested type, so callers can
		// pass a bare Intent carrying only extras.
		return TestSupport.start(type, intent.setClass(RuntimeEnvironment.getApplication(), type));
	}

	/** The score screen as the game page opens it for a round of the current film. */
	private static GameScoreActivity round(int score) {
		// The "score_data" extra is a JSON string of the score and the current film's id; for
		// example, round(300) on film 9 gives {"score":300,"newsId":9}.
		return open(GameScoreActivity.class, new Intent().putExtra("score_data",
				"{\"score\":" + score + ",\"newsId\":" + CrazyPosterApplication.currentNews.getNewsId() + "}"));
	}

	@Test
	public void theGamePageHandsItsScoreToTheScoreScreen() throws Exception {
		News n = film(3, 9);
		// The game URL comes from film 9's "url" attachment, and the WebView must load exactly
		// that URL.
		n.setGameUrl(RemoteCaller.GetAttachmentWithType(9, "url").get(0).getUrl());
		CrazyPosterApplication.currentNews = n;
		WebViewActivity game = open(WebViewActivity.class, new Intent());
		WebView web = (WebView) game.findViewById(R.id.webView);
		assertEquals(n.getGameUrl(), shadowOf(web).getLastLoadedUrl());
		String page = HttpUtil.queryStringForGet(n.getGameUrl());
		// The page fetched over HTTP must call the "app" interface's onScore with a JSON string of
		// the score and film 9's id.
		assertTrue(page.contains("app.onScore(d)") && page.contains("JSON.stringify({score:s,newsId:9})"));

		// The object registered as "app" is taken from the WebView's shadow, and onScore is
		// invoked by reflection, as the page's script would call it.
		Object app = shadowOf(web).getJavascriptInterface("app");
		Method onScore = app.getClass().getMethod("onScore", String.class);
		onScore.setAccessible(true);
		// setAccessible lets the reflective call through even if the interface's class is not
		// public.
		onScore.invoke(app, "{\"score\":40,\"newsId\":9}");
		TestSupport.settle();
		Intent next = TestSupport.next();
		assertEquals(GameScoreActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("{\"score\":40,\"newsId\":9}", next.getStringExtra("score_data"));
		// The game screen passes the same JSON on unchanged to the score screen and finishes.
		assertTrue(game.isFinishing());
	}

	@Test
	public void aNewBestIsSubmittedAndRankedWithTheEndsIn2Message() throws Exception {
		CrazyPosterApplication.currentNews = film(3, 9);
		CrazyPosterApplication.currentUser = user(9, "玩家09");
		// User 9's first round on film 9 is a new best. It shows as a record, shows the share
		// button, hides the replay button, and the server stores 300.
		GameScoreActivity first = round(300);
		assertEquals("破记录：300", text(first, R.id.imageView_gamescore_df));
		assertEquals("你目前排名第1，要加油哦~~~", text(first, R.id.textView_gamescore_ranks));
		assertEquals(View.VISIBLE, first.findViewById(R.id.gamescore_show).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.gamescore_again).getVisibility());
		assertEquals(300, RemoteCaller.GetScore(9, 9).getScore());

		CrazyPosterApplication.currentUser = user(10, "玩家10");
		// User 10 scores below 300 and ranks 2nd; rank 2 ends in 2 and gets a different message
		// from rank 1.
		GameScoreActivity second = round(100);
		assertEquals("你目前排名第2，要hold住哇~~~", text(second, R.id.textView_gamescore_ranks));
	}

	@Test
	public void aRoundBelowTheBestShowsThisRoundsScore() throws Exception {
		CrazyPosterApplication.currentNews = film(3, 10);
		CrazyPosterApplication.currentUser = user(11, "玩家11");
		round(500);
		// After a 500 round, 200 is below the best. The screen shows this round's score and hides
		// sharing, and the server keeps 500.
		GameScoreActivity lower = round(200);
		assertEquals("本局得分：200", text(lower, R.id.imageView_gamescore_df));
		assertEquals(View.GONE, lower.findViewById(R.id.gamescore_show).getVisibility());
		assertEquals(500, RemoteCaller.GetScore(11, 10).getScore());
	}

	@Test
	public void theScoreScreenReplaysGoesBackToTheFilmAndShares() throws Exception {
		CrazyPosterApplication.currentNews = film(3, 8);
		// Runs with the empty current user set in device(); film 8 is the film the back button
		// must return to.
		GameScoreActivity a = round(10);
		a.findViewById(R.id.gamescore_show).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.imageView_weixin_share).performClick();
		assertEquals("com.rensanex.cpp.cp.ap.wxapi.WXEntryActivity", TestSupport.next().getComponent().getClassName());
		popup.getContentView().findViewById(R.id.imageView_titletop).performClick();

		// The replay button starts the game page again.
		a.findViewById(R.id.gamescore_again).performClick();
		assertEquals(WebViewActivity.class.getName(), TestSupport.next().getComponent().getClassName());
		a.findViewById(R.id.gamescore_back).performClick();
		// The back button starts an intent with "main" set to "game" and finishes. Starting that
		// intent shows film 8's title and release date.
		Intent back = TestSupport.next();
		assertEquals("game", back.getStringExtra("main"));
		assertTrue(a.isFinishing());
		Activity details = TestSupport.start(back);
		assertEquals("旧时光", text(details, R.id.textView_top));
		assertEquals("9月28日上映", text(details, R.id.textView_details_datas));
	}

	@Test
	public void myRanksPerFilmWithThePrizeMark() throws Exception {
		CrazyPosterApplication.currentUser = user(4, "玩家04");
		// User 4's best on film 1, read from the server, gives the expected score and rank for the
		// screen's single row.
		Tops best = RemoteCaller.GetScore(4, 1);
		MyRankActivity a = open(MyRankActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.myrank_body_listView);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("星海远征", text(row, R.id.textView_item_myrank_film));
		assertEquals(best.getScore() + "分", text(row, R.id.integration_body_score_textview));
		assertEquals(String.valueOf(best.getRank()), text(row, R.id.integration_body_rank_textview));
		// The prize mark shows only for a rank ending in 2: rank 12 gives 12 % 10 == 2 and shows
		// it, while rank 11 hides it.
		assertEquals(best.getRank() % 10 == 2 ? View.VISIBLE : View.GONE,
				row.findViewById(R.id.imageView_myrangk_zhongjiang).getVisibility());

		// User 14 has no ranks, so the empty-state text is shown.
		CrazyPosterApplication.currentUser = user(14, "玩家14");
		MyRankActivity none = open(MyRankActivity.class, new Intent());
		assertEquals(View.VISIBLE, none.findViewById(R.id.marank_none_textview).getVisibility());
	}

	@Test
	public void myRanksOutOfReachEndTheSpinnerWithAMessage() {
		CrazyPosterApplication.currentUser = user(4, "玩家04");
		MyRankActivity[] a = new MyRankActivity[1];
		DialogueLinesTest.offline(() -> a[0] = open(MyRankActivity.class, new Intent()));
		// This screen's progress bar ends INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, a[0].findViewById(R.id.myrank_progressBar).getVisibility());
		assertEquals(View.VISIBLE, a[0].findViewById(R.id.myrank_body_listView).getVisibility());
		assertEquals("未获取到排名，请稍候重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void yesterdaysWinnersOfTheFilm() throws Exception {
		CrazyPosterApplication.currentNews = film(1, 1);
		YesterDayWinnersActivity a = open(YesterDayWinnersActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.tadywinner_listView);
		// Film 1 had two winners yesterday. Row 1's id text, name, score with "分" and an HH:mm
		// time are checked.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("12", text(row, R.id.textView_yesterday_id));
		assertEquals("张三", text(row, R.id.textView_yesterday_username));
		assertEquals("700分", text(row, R.id.textView_scores));
		assertTrue(text(row, R.id.textView_yesterday_time).matches("\\d\\d:\\d\\d"));

		CrazyPosterApplication.currentNews = film(1, 3);
		YesterDayWinnersActivity none = open(YesterDayWinnersActivity.class, new Intent());
		// Film 3 had none, so a toast says so and the no-data text shows.
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, none.findViewById(R.id.textView_nodata).getVisibility());
	}

	/** A recycled row takes its own stripe: odd rows white, even rows grey. */
	@Test
	public void winnersRowsStripeWhenRecycled() {
		List<Tops> rows = new ArrayList<Tops>();
		// Ranks 2, 12 and 22 fill three rows. Row 1 gets 0xffD8DCE8, and reusing that same view
		// for row 2 must reset it to 0xffffffff, so the colour is set on every call.
		for (int rank : new int[] { 2, 12, 22 }) {
			Tops t = new Tops();
			t.setRank(rank);
			rows.add(t);
		}
		YesterDayWinnersAdapter adapter = new YesterDayWinnersAdapter(RuntimeEnvironment.getApplication(), rows);
		View second = adapter.getView(1, null, null);
		assertEquals(0xffD8DCE8, ((ColorDrawable) second.getBackground()).getColor());
		assertEquals(0xffffffff, ((ColorDrawable) adapter.getView(2, second, null).getBackground()).getColor());
	}

	/** Each home row gets its game page, play count and the user's rank, also past a film the server does not know. */
	@Test
	public void rowsGetTheirGameDataPastAFilmWithoutCounters() throws Exception {
		CrazyPosterApplication.currentUser = user(2, "李四");
		// Film 9999 is unknown to the server and comes first in the list. The known film still
		// getting its data shows the loader goes on past it.
		News unknown = new News();
		unknown.setNewsId(9999);
		News known = film(1, 1);
		// A plain Activity supplies the context for the adapter and the task.
		Activity a = open(Activity.class, new Intent());
		new AsyncGameUrlLoad(a, new MainAdapter(a, Arrays.asList(unknown, known), new ListView(a))).execute();
		// Polls for up to 10000 ms until the known film has a game URL and a positive rank. The
		// play count and rank must then equal RemoteCaller's answers for film 1 and user 2.
		TestSupport.waitFor(() -> known.getGameUrl() != null && known.getRank() > 0, 10000);
		assertTrue(known.getGameUrl().endsWith("/game/play.html?newsId=1"));
		assertEquals(RemoteCaller.GetMovieScore(1).getPlays(), known.getGameCount());
		assertEquals(RemoteCaller.GetScore(2, 1).getRank(), known.getRank());
	}
}
