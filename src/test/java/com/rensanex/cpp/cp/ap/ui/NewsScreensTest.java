package com.rensanex.cpp.cp.ap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.AppTestRunner;
import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.TestSupport;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.dao.ColumnDao;
import com.rensanex.cpp.cp.ap.dao.NewsDao;
import com.rensanex.cpp.cp.ap.domain.Column;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The news column (from the "my" screen's 公告 row) and an article. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsScreensTest {

	private ColumnDao columns;

	@Before
	public void setUp() {
		TestSupport.device();
		columns = new ColumnDao(RuntimeEnvironment.getApplication(), CrazyPosterApplication.db);
	}

	/** The columns as the start stores them. */
	private void storeColumns() throws Exception {
		for (Column c : RemoteCaller.GetColumns()) {
			columns.addColumn(c);
		}
	}

	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.announcementslatestnews_item_linearLayout).getVisibility() == View.VISIBLE) {
				out.add(((TextView) row.findViewById(R.id.announcementslatestnews_item_title_textview)).getText() + " "
						+ ((TextView) row.findViewById(R.id.announcementslatestnews_item_time_textview)).getText());
			}
		}
		return out;
	}

	/** The carousel's page at a position: a page's view is added again when its picture arrives, so the child order varies; the pager lays pages out one width apart. */
	private static View page(ViewPager pager, int position) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + position);
	}

	private static int plays(int newsId) throws Exception {
		return RemoteCaller.GetMovieScore(newsId).getPlays();
	}

	@Test
	public void newsColumnShowsCarouselAndRowsAndReloadsAfterAnArticle() throws Exception {
		storeColumns();
		int reads = plays(101);
		AnnouncementsLatestNewsActivity screen = TestSupport.start(AnnouncementsLatestNewsActivity.class, new Intent());
		TestSupport.waitFor(() -> rows(screen.findViewById(R.id.announcementslatestnews_body_listview)).size() == 2, 20000);

		// The three newest articles with pictures go to the carousel, one dot each; the rest are rows.
		TestSupport.settle();
		ViewPager pager = screen.findViewById(R.id.announcementslatestnews_vp);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) screen.findViewById(R.id.a_dot_layout)).getChildCount());
		assertEquals("五一档新片一览", ((TextView) page(pager, 0).findViewById(R.id.item_announce_text)).getText());
		ListView list = screen.findViewById(R.id.announcementslatestnews_body_listview);
		assertEquals("[《星海远征》首周票房破两亿 4月6日 阅读(" + reads + "), 排名尾数为2就能赢电影票 4月1日 阅读(" + plays(105) + ")]",
				rows(list).toString());

		// A tap on a carousel picture or on a row opens the article for a result.
		page(pager, 0).findViewById(R.id.item_announce_image).performClick();
		assertEquals(102, ((News) shadowOf(screen).getNextStartedActivityForResult().intent.getSerializableExtra("News")).getNewsId());
		int row = 0;
		while (list.getChildAt(row).findViewById(R.id.announcementslatestnews_item_linearLayout).getVisibility() != View.VISIBLE) {
			row++;
		}
		list.performItemClick(list.getChildAt(row), row, row);
		Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(AnnouncementDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(101, ((News) open.getSerializableExtra("News")).getNewsId());

		// Reading it counts a read; back from it, the list loads again and shows the count.
		Activity article = TestSupport.start(open);
		assertEquals(reads + 1, plays(101));
		article.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(article.isFinishing());
		shadowOf(screen).receiveResult(open, shadowOf(article).getResultCode(), shadowOf(article).getResultIntent());
		assertTrue(TestSupport.waitFor(() -> rows(list).contains("《星海远征》首周票房破两亿 4月6日 阅读(" + (reads + 1) + ")"), 20000));
		// One back() only: the article closed without the exit prompt of the last screen.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void failedCallShowsTheStoredRowsAndReloadShowsTheStoreAgain() throws Exception {
		NewsDao news = storedColumn();
		news.addNews(article(9101, "存着的资讯", "2015-03-07 08:00:00"));
		AnnouncementsLatestNewsActivity screen = TestSupport.start(AnnouncementsLatestNewsActivity.class, new Intent());
		ListView list = screen.findViewById(R.id.announcementslatestnews_body_listview);
		assertEquals("[存着的资讯 3月7日 阅读(0)]", rows(list).toString());

		// Another stored row, then back from an article: the reload shows both.
		news.addNews(article(9102, "又存的资讯", "2015-03-08 08:00:00"));
		screen.onActivityResult(100, Activity.RESULT_OK, null);
		TestSupport.settle();
		assertEquals(2, rows(list).size());
	}

	/** A news column the server does not know: the call fails and the rows kept on the device show. */
	private NewsDao storedColumn() {
		Column col = new Column();
		col.setColId(9004);
		col.setCnname("资讯");
		columns.addColumn(col);
		return new NewsDao(RuntimeEnvironment.getApplication(), CrazyPosterApplication.db);
	}

	private static Bitmap picture(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.announcementslatestnews_item_title_imageview)).getDrawable()).getBitmap();
	}

	@Test
	public void aRowReusedForAnArticleWithoutPictureDropsThePicture() {
		NewsDao news = storedColumn();
		news.addNews(article(9101, "有图的资讯", "2015-03-07 08:00:00"));
		News plain = article(9102, "没图的资讯", "2015-03-08 08:00:00");
		plain.setSmallLogo("");
		news.addNews(plain);
		AnnouncementsLatestNewsActivity screen = TestSupport.start(AnnouncementsLatestNewsActivity.class, new Intent());
		ListView list = screen.findViewById(R.id.announcementslatestnews_body_listview);
		View row = list.getChildAt(0);
		assertTrue(TestSupport.waitFor(() -> picture(row) != null, 20000));
		// Scrolled, the list hands the row to the article without a picture.
		list.getAdapter().getView(1, row, list);
		assertNull(picture(row));
	}

	@Test
	public void aSwipeWhileAReloadEndsShowsTheCarouselItHasAndThenTheNewOne() throws Exception {
		NewsDao news = storedColumn();
		for (int id = 9101; id <= 9103; id++) {
			news.addNews(pictured(id));
		}
		AnnouncementsLatestNewsActivity screen = TestSupport.start(AnnouncementsLatestNewsActivity.class, new Intent());
		ViewPager pager = screen.findViewById(R.id.announcementslatestnews_vp);
		assertEquals(3, pager.getAdapter().getCount());

		// Back from an article, one article with a picture is left; the reload's result waits for the main thread.
		news.deleteNewsByColId(9004);
		news.addNews(pictured(9104));
		screen.onActivityResult(100, Activity.RESULT_OK, null);
		Handler handler = ReflectionHelpers.getField(screen, "handler");
		for (long end = System.currentTimeMillis() + 20000; !handler.hasMessages(1) && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		pager.setCurrentItem(2);
		TestSupport.settle();
		assertEquals(1, pager.getAdapter().getCount());
	}

	private static News pictured(int id) {
		News n = article(id, "资讯" + id, "2015-03-07 08:00:00");
		n.setMiddleLogo("img/a" + id + "m_480x246_336699.png");
		return n;
	}

	private static News article(int id, String title, String time) {
		News n = new News();
		n.setNewsId(id);
		n.setColId(9004);
		n.setTitle(title);
		n.setReleaseTime(time);
		n.setSmallLogo("img/a" + id + "s_120x160_336699.png");
		n.setMiddleLogo("");
		return n;
	}

	/** Draws the screen, frame after frame as the display would, until the panel has slid. */
	private static boolean slides(Activity screen, View panel) {
		View root = screen.getWindow().getDecorView();
		Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		return TestSupport.waitFor(() -> {
			root.draw(new Canvas(frame));
			return !((com.rensanex.cpp.cp.ap.view.ScrollAnnouncementView) panel).isMoving();
		}, 3000);
	}

	@Test
	public void articleShowsItsTextPictureAndBodyAndSharesFromItsPanel() throws Exception {
		int reads = plays(103);
		News news = RemoteCaller.GetNews(103);
		Intent intent = new Intent().putExtra("News", news);
		AnnouncementDetailsActivity screen = TestSupport.start(AnnouncementDetailsActivity.class, intent);

		assertEquals("《熊猫快递》幕后：一只熊猫画了三年", ((TextView) screen.findViewById(R.id.textView_top)).getText());
		assertEquals("《熊猫快递》幕后：一只熊猫画了三年",
				((TextView) screen.findViewById(R.id.announcementdetails_title_textview)).getText());
		assertEquals("4月18日", ((TextView) screen.findViewById(R.id.announcementdetails_time_textview)).getText());
		assertEquals("阅读(" + (news.getGameCount() + 1) + ")", ((TextView) screen.findViewById(R.id.textView_read)).getText());
		View picture = screen.findViewById(R.id.announcementdetails_imageview);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertNotNull(((android.widget.ImageView) picture).getDrawable());
		// 480x246 at the window's width.
		assertEquals(picture.getLayoutParams().width * 246 / 480, picture.getLayoutParams().height, 1);
		WebView body = screen.findViewById(R.id.announcementdetails_webview);
		assertTrue(shadowOf(body).getLastLoadData().data.contains("为了让熊猫的毛发更真实"));
		assertEquals(reads + 1, plays(103));

		// The share row shows once loaded; its icon opens the panel, the panel's close icon closes it.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.announcementdetails_share_linearlayout).getVisibility());
		com.rensanex.cpp.cp.ap.view.ScrollAnnouncementView panel = screen.findViewById(R.id.ScrollAnnouncementView);
		screen.findViewById(R.id.imageView_announcement_share).performClick();
		assertTrue(panel.isShowing());
		assertTrue(slides(screen, panel));
		screen.findViewById(R.id.announcementdetails_shareweixin_imageview).performClick();
		TestSupport.settle();
		Intent sent = TestSupport.next();
		assertEquals(WXEntryActivity.class.getName(), sent.getComponent().getClassName());
		screen.findViewById(R.id.announcement_fenxiang).performClick();
		assertFalse(panel.isShowing());
		assertTrue(slides(screen, panel));
		View sheet = panel.findViewById(R.id.ll_announcement);
		assertEquals(-sheet.getHeight(), panel.getScrollY());

		// Dragged down past half its height and let go, it slides back to the same hidden place.
		screen.findViewById(R.id.imageView_announcement_share).performClick();
		assertTrue(slides(screen, panel));
		long t = SystemClock.uptimeMillis();
		int h = sheet.getHeight();
		sheet.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		sheet.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 10 + h * 3 / 4, 0));
		sheet.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 10 + h * 3 / 4, 0));
		assertFalse(panel.isShowing());
		assertTrue(slides(screen, panel));
		assertEquals(-h, panel.getScrollY());
	}
}
