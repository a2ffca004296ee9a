/*
 * Drives the home screen, MainActivity, and checks what its taps start. Each test first runs the
 * welcome screen once, so the server's columns and ads are stored. It then starts MainActivity and
 * reads the private lists, adapters and views through ReflectionHelpers. A screen change is read
 * from the intent TestSupport.next() returns, and CrazyPosterApplication.currentNews shows which
 * film a tap selected. The tests cover the three lists and their banners, keeping the tabs and the
 * pager in step, falling back to cached rows when a column call fails or the device is offline,
 * the play button on each row, the bottom tabs and the exit prompt.
 */
package com.rensanex.cpp.cp.ap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.AppTestRunner;
import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.TestSupport;
import com.rensanex.cpp.cp.ap.adapter.GridViewAdapter;
import com.rensanex.cpp.cp.ap.adapter.MainAdapter;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.dao.ColumnDao;
import com.rensanex.cpp.cp.ap.dao.NewsDao;
import com.rensanex.cpp.cp.ap.domain.Column;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.utils.PreferencesKeeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen (MainActivity) after a start, and what BaseActivity gives every tabbed screen. */
@RunWith(AppTestRunner.class)
public class HomeTest {
	/**
	 * Application context taken in setUp and used to build every intent and DAO in the tests.
	 */
	private Context app;

	@Before
	public void setUp() {
		TestSupport.device();
		app = RuntimeEnvironment.getApplication();
		TestSupport.start(WelcomeActivity.class, new Intent(app, WelcomeActivity.class)); // columns and ads from the server
		// Takes the intent the welcome screen started off the queue, so later started() and next()
		// calls see only what the test's own taps start.
		TestSupport.next();
	}

	/**
	 * Each call starts a new MainActivity, so a test that calls it twice gets two separate
	 * screens.
	 */
	private MainActivity home() {
		return TestSupport.start(MainActivity.class, new Intent(app, MainActivity.class));
	}

	/**
	 * Maps news to their titles in list order, so a whole list can be compared with one
	 * assertEquals.
	 */
	private static List<String> titles(List<News> news) {
		List<String> titles = new ArrayList<String>();
		for (News n : news) {
			titles.add(n.getTitle());
		}
		return titles;
	}

	/**
	 * Class name of the next started intent; if nothing was started, next() gives null and this
	 * throws, so a missing screen change fails at the tap that should have caused it.
	 */
	private static String started() {
		return TestSupport.next().getComponent().getClassName();
	}

	@Test
	public void homeShowsTheThreeColumnsTheBannerAndOpensARow() {
		MainActivity home = home();
		ListView hot = ReflectionHelpers.getField(home, "hotListView");
		ListView latest = ReflectionHelpers.getField(home, "latestListView");
		assertEquals(Arrays.asList("最后的夏天", "熊猫快递", "雾都疑案", "星海远征"), titles(((MainAdapter) ReflectionHelpers.getField(home, "hotAdapter")).getNews()));
		assertEquals(Arrays.asList("长河落日", "月光小镇", "钢铁之心"), titles(((MainAdapter) ReflectionHelpers.getField(home, "latestAdapter")).getNews()));
		GridViewAdapter grid = ReflectionHelpers.getField(home, "gridViewAdapter");
		assertEquals("星海远征", grid.getItem(0).getTitle());
		assertEquals(4, grid.getCount());
		assertNotNull(((ImageView) ReflectionHelpers.getField(home, "gridView_imageView")).getDrawable()); // the ad column's banner

		// The hot list has one header, the banner, at position 0, so position 2 is index 1 of
		// hotAdapter's news, the second film "熊猫快递".
		hot.performItemClick(null, 2, 0); // under the banner: the second film
		assertEquals(DetailsActivity.class.getName(), started());
		assertEquals("熊猫快递", CrazyPosterApplication.currentNews.getTitle());
		// The latest list also has its banner at position 0, so position 1 is its first film,
		// "長河落日" in the adapter's order; the started intent carries "ranklistview2" under the
		// "main" extra.
		latest.performItemClick(null, 1, 0);
		assertEquals("ranklistview2", TestSupport.next().getStringExtra("main"));
		assertEquals("长河落日", CrazyPosterApplication.currentNews.getTitle());
	}

	@Test
	public void eachListHasItsOwnBanner() {
		MainActivity home = home();
		View[] banners = new View[2];
		String[] lists = { "hotListView", "latestListView" };
		for (int i = 0; i < 2; i++) {
			ListView list = ReflectionHelpers.getField(home, lists[i]);
			assertEquals(1, list.getHeaderViewsCount());
			// The banner is read back from the HeaderViewListAdapter that wraps the list's own
			// adapter, at position 0, and its picture must already be set.
			banners[i] = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
			assertNotNull(((ImageView) banners[i].findViewById(R.id.imageView_main_item)).getDrawable());
		}
		// A view can have only one parent, so each list needs a banner view of its own, not one
		// shared instance.
		assertNotSame(banners[0], banners[1]);
	}

	@Test
	public void tabTapsAndSwipesStayInStep() {
		MainActivity home = home();
		ViewPager pager = (ViewPager) home.findViewById(R.id.main_viewpager);
		TextView hot = (TextView) home.findViewById(R.id.textView_zhenzai);
		TextView latest = (TextView) home.findViewById(R.id.textView_coming_soon);
		TextView classic = (TextView) home.findViewById(R.id.textView_coming_sift);
		// The tab texts in title-bar order; pager pages 0, 1 and 2 match them in the same order.
		assertEquals(Arrays.asList("正在上映", "即将上映", "精选"), TestSupport.texts(home.findViewById(R.id.linearLayout_title_mian)));
		// A tab tap moves the pager, and a page change recolours the tabs: the selected text turns
		// white and the tab left behind loses white, checked here in both directions.
		home.findViewById(R.id.relativlayout_coming_sift).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(Color.WHITE, classic.getCurrentTextColor());
		pager.setCurrentItem(1); // a swipe
		assertEquals(Color.WHITE, latest.getCurrentTextColor());
		assertFalse(Color.WHITE == classic.getCurrentTextColor());
	}

	@Test
	public void aColumnWhoseCallFailsShowsItsCachedRows() {
		ColumnDao columns = new ColumnDao(app, CrazyPosterApplication.db);
		List<Column> kept = new ArrayList<Column>();
		// Reads every column type, empties the table and writes the columns back with only the
		// Latest column's id changed.
		for (Enums.ColumnType type : Enums.ColumnType.values()) {
			kept.add(columns.getColumn(type.getValue()));
		}
		columns.deleteAllColumns();
		for (Column c : kept) {
			if (c.getCnname().equals(Enums.ColumnType.Latest.getValue())) {
				c.setColId(99); // a column the server does not know: its call fails
			}
			columns.addColumn(c);
		}
		// A stored row for column 99; the Latest list can show it only by falling back to the
		// cache once its call fails.
		News cached = new News();
		cached.setColId(99);
		cached.setNewsId(4242);
		cached.setTitle("缓存的影片");
		cached.setReleaseTime("2015-06-01 10:00:00");
		new NewsDao(app, CrazyPosterApplication.db).addNews(cached);

		MainActivity home = home();
		// Latest shows just the cached row, while the hot column, whose call still works, keeps
		// its four films.
		assertEquals(Arrays.asList("缓存的影片"), titles(((MainAdapter) ReflectionHelpers.getField(home, "latestAdapter")).getNews()));
		assertEquals(4, ((MainAdapter) ReflectionHelpers.getField(home, "hotAdapter")).getCount());
	}

	@Test
	public void offlineTheListsShowTheirCachedRows() {
		home(); // fills the cache
		// A one-element array holds the screen because a lambda can only capture effectively final
		// locals and cannot assign to a local variable.
		MainActivity[] home = new MainActivity[1];
		DialogueLinesTest.offline(() -> home[0] = home());
		// With no network the progress bar still ends hidden, and both lists show the four and
		// three rows the first start stored.
		assertEquals(View.INVISIBLE, home[0].findViewById(R.id.main_progressBar).getVisibility());
		assertEquals(4, ((MainAdapter) ReflectionHelpers.getField(home[0], "hotAdapter")).getCount());
		assertEquals(3, ((MainAdapter) ReflectionHelpers.getField(home[0], "latestAdapter")).getCount());
	}

	@Test
	public void aRowsPlayButtonOpensTheGameOrLogInForACancelledUser() {
		MainActivity home = home();
		ListView hot = ReflectionHelpers.getField(home, "hotListView");
		MainAdapter rows = ReflectionHelpers.getField(home, "hotAdapter");
		// Building row 0's view straight from the adapter gives the first film's play button
		// without scrolling the list.
		View play = rows.getView(0, null, hot).findViewById(R.id.item_rank_buy_textview);
		assertEquals(View.VISIBLE, play.getVisibility()); // the film has a game
		play.performClick();
		assertEquals(WebViewActivity.class.getName(), started());
		assertSame(rows.getItem(0), CrazyPosterApplication.currentNews);

		// With the stored user status "cancelled", the same button leads to login instead of the
		// game.
		PreferencesKeeper.writePreference(app, Enums.PreferenceKeys.User_status.toString(), Enums.PreferenceType.String, "cancelled");
		play.performClick();
		assertEquals(LoginActivity.class.getName(), started());
	}

	@Test
	public void aRecycledRowHidesThePlayButton() {
		News game = new News();
		game.setTitle("有游戏");
		game.setReleaseTime("2015-04-03 10:00:00");
		game.setGameUrl("http://127.0.0.1/game/play.html?newsId=1");
		News none = new News();
		none.setTitle("没有游戏");
		none.setReleaseTime("2015-04-03 10:00:00");
		ListView list = new ListView(app);
		// Two films, the first with a game URL and the second without.
		MainAdapter adapter = new MainAdapter(app, Arrays.asList(game, none), list);
		View row = adapter.getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_rank_buy_textview).getVisibility());
		// Passing the first row back as convertView makes the adapter reuse it, so it must hide
		// the play button for the film without a game, or the button would stay visible from the
		// first bind.
		assertSame(row, adapter.getView(1, row, list));
		assertEquals(View.GONE, row.findViewById(R.id.item_rank_buy_textview).getVisibility());
	}

	@Test
	public void theBottomTabsAndTheTitleBar() {
		MainActivity home = home();
		// The film tab's text has the expected selected colour; its icon, tapped below, starts
		// MainActivity again.
		assertEquals(0xffff6633, ((TextView) home.findViewById(R.id.textView_film_main)).getCurrentTextColor());
		home.findViewById(R.id.relativelayout_information_base).performClick();
		assertEquals(ShaDowActivity.class.getName(), started());
		home.findViewById(R.id.relativelayout_my).performClick();
		assertEquals(MyScreenActivity.class.getName(), started());
		home.findViewById(R.id.imageView_film_main).performClick();
		assertEquals(MainActivity.class.getName(), started());

		AboutUsActivity about = TestSupport.start(AboutUsActivity.class, new Intent(app, AboutUsActivity.class));
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.textView_top)).getText().toString());
		about.findViewById(R.id.relativlayout_back).performClick(); // home is still open: no prompt
		assertTrue(about.isFinishing());
		AboutUsActivity again = TestSupport.start(AboutUsActivity.class, new Intent(app, AboutUsActivity.class));
		// The title text also closes the screen, like the back area.
		again.findViewById(R.id.textView_top).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void theLastScreenAsksBeforeTheAppExits() {
		// Here no MainActivity is started before the tap, so the screen prompts instead of
		// closing.
		AboutUsActivity about = TestSupport.start(AboutUsActivity.class, new Intent(app, AboutUsActivity.class));
		about.findViewById(R.id.imageView_top).performClick();
		assertFalse(about.isFinishing());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.exit_title), shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks queued on the main looper, so the positive button's effect reaches the
		// activity before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(about.isFinishing());

		MainActivity home = home();
		// On home the back key shows the prompt too and leaves the screen open.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(home.isFinishing());
	}
}
