/*
 * Drives the photo circle feed screen (ShaDowActivity) against the server reached through
 * RemoteCaller, with each test starting from a new account that logIn registers and signs in
 * through the application's static fields; PhotoEditorTest reuses logIn, row, text and next. Post
 * data is read from the ShaDowAdapter unwrapped from the list's header adapter, and rows are found
 * by scrolling the list, because one header shifts every list position by one. Started screens are
 * taken from the shared queue of started intents by next, which consumes the intents it skips.
 * Gallery is a content provider registered under the media store authority so that a gallery pick
 * resolves to a single picture file.
 */
package com.rensanex.cpp.cp.ap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.AppTestRunner;
import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.TestSupport;
import com.rensanex.cpp.cp.ap.adapter.ShaDowAdapter;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.dao.ColumnDao;
import com.rensanex.cpp.cp.ap.domain.Column;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.Pager;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.http.Configuration;
import com.rensanex.cpp.cp.ap.http.DoRemoteResult;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.utils.Encrypt;
import com.rensanex.cpp.cp.ap.utils.FileUtils;
import com.rensanex.cpp.cp.ap.utils.PreferencesKeeper;
import com.rensanex.cpp.cp.ap.utils.TimeFormatHelper;
import com.rensanex.cpp.cp.ap.view.MyImageView_1;
import com.rensanex.cpp.cp.ap.view.MyOnClickListener;
import com.rensanex.cpp.cp.ap.wxapi.WXEntryActivity;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

/** The photo circle tab (影友圈): its news header, the feed and each row's actions, and "+" to the caption editor. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCircleTest {

	/** A freshly registered user, logged in as LoginActivity leaves one, with the columns WelcomeActivity stores. */
	static User logIn() throws Exception {
		TestSupport.device();
		ColumnDao columns = new ColumnDao(RuntimeEnvironment.getApplication(), CrazyPosterApplication.db);
		// Clearing the table first means it holds just the server's column list, even when logIn
		// runs a second time within one test.
		columns.deleteAllColumns();
		for (Column c : RemoteCaller.GetColumns()) {
			columns.addColumn(c);
		}
		// The nanoTime suffix gives every call a new account name, so registration does not
		// collide with accounts from earlier runs; the nickname reuses its last four characters.
		String name = "ph" + System.nanoTime();
		User user = new User();
		user.setName(name);
		user.setPassword("pw1234");
		user.setNickName("影友" + name.substring(name.length() - 4));
		// doResult splits the server's reply: element 0 is the status, which must be "0" here, and
		// for Login element 1 carries the session id used below.
		assertEquals("0", DoRemoteResult.doResult(RemoteCaller.RegisterUser(user))[0]);
		// Login sends the MD5 of the same password that was registered in plain form.
		String session = DoRemoteResult.doResult(RemoteCaller.Login(name, Encrypt.toMD5("pw1234")))[1];
		CrazyPosterApplication.getInstance().setSessionId(session);
		CrazyPosterApplication.currentUser = RemoteCaller.GetUser(session, name);
		// currentNews is a static field, so it is reset to keep news from an earlier test from
		// carrying over.
		CrazyPosterApplication.currentNews = null;
		PreferencesKeeper.writePreference(RuntimeEnvironment.getApplication(), Enums.PreferenceKeys.User_status.toString(),
				Enums.PreferenceType.String, "formal");
		return CrazyPosterApplication.currentUser;
	}

	/**
	 * The account made by logIn before each test; it is the same object as
	 * CrazyPosterApplication.currentUser.
	 */
	private User user;

	@Before
	public void setUp() throws Exception {
		user = logIn();
	}

	/**
	 * The feed's list has a header view, so ListView wraps the real adapter in a
	 * HeaderViewListAdapter; unwrapping it gives the ShaDowAdapter, whose items are News indexed
	 * without the header.
	 */
	private static ShaDowAdapter adapter(ListView list) {
		return (ShaDowAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Searches the adapter's data rather than the visible rows, so it finds posts that are
	 * scrolled out of view; it returns null once a post is gone, which ownPostsCanBeDeleted relies
	 * on.
	 */
	private static News item(ShaDowActivity feed, int newsId) {
		ListView list = feed.findViewById(R.id.listView_shadow);
		for (int i = 0; i < adapter(list).getCount(); i++) {
			if (adapter(list).getItem(i).getNewsId() == newsId) {
				return adapter(list).getItem(i);
			}
		}
		return null;
	}

	/** The feed's row for the post, scrolled into view. */
	static View row(ShaDowActivity feed, int newsId) {
		ListView list = feed.findViewById(R.id.listView_shadow);
		for (int i = 0; i < adapter(list).getCount(); i++) {
			if (adapter(list).getItem(i).getNewsId() == newsId) {
				// Adapter index i is list position i + 1 because of the header; setSelection
				// scrolls that position to the top, and settle lets layout run before the children
				// are read.
				list.setSelection(i + 1);
				TestSupport.settle();
				// Child views are numbered from the first visible position, so subtracting it
				// turns a list position into a child index; for example, position 5 with the first
				// visible at 4 is child 1.
				return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
			}
		}
		return null;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Samples the bitmap's middle pixel and masks off the alpha byte with 0xffffff, so the result
	 * compares against plain RGB values such as 0xe67e22.
	 */
	private static int centre(ImageView view) {
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff;
	}

	/**
	 * Pulls started intents until one targets the given class; intents passed over are used up, so
	 * a later call sees only what was started afterwards. Returns null when the queue runs out.
	 */
	static Intent next(Class<?> type) {
		for (Intent i = TestSupport.next(); i != null; i = TestSupport.next()) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void feedShowsTheNewsHeaderAndPostsWithWantedMarksCommentsAndTheViewer() throws Exception {
		ShaDowActivity feed = TestSupport.start(ShaDowActivity.class, new Intent());
		ViewPager pager = feed.findViewById(R.id.viewpager_shadow);
		assertEquals("五一档新片一览", ((TextView) feed.findViewById(R.id.item_announce_text1)).getText().toString());
		// Passing false skips the smooth scroll, so the page changes at once, and settle lets the
		// new page bind its text.
		pager.setCurrentItem(1, false);
		TestSupport.settle();
		assertEquals("《熊猫快递》幕后：一只熊猫画了三年", ((TextView) feed.findViewById(R.id.item_announce_text2)).getText().toString());
		assertEquals("五一档新片一览", ((TextView) feed.findViewById(R.id.item_announce_text1)).getText().toString());
		assertEquals(R.drawable.guessboxoffice_dot_bg, shadowOf(feed.findViewById(R.id.dot_imageView2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_focused, shadowOf(feed.findViewById(R.id.dot_imageView1).getBackground()).getCreatedFromResId());
		// A tap on the second header picture must start the article screen with that news item in
		// its "News" extra.
		feed.findViewById(R.id.item_announce_image2).performClick();
		assertEquals(103, ((News) next(AnnouncementDetailsActivity.class).getSerializableExtra("News")).getNewsId());
		pager.setCurrentItem(2);
		TestSupport.settle();
		assertEquals(0xc0392b, centre((ImageView) feed.findViewById(R.id.item_announce_image3)));

		// The expected values below are the fields of post 201 on the server these tests call.
		View post = row(feed, 201);
		assertEquals("张三", text(post, R.id.item_textView_name));
		assertEquals("北京市朝阳区", text(post, R.id.item_textView_newname));
		assertEquals("星空那段太美了", text(post, R.id.item_textView_summary));
		assertEquals("@星海远征-", text(post, R.id.item_textView_are));
		// The update time must format exactly as the helper formats a moment two days before now.
		assertEquals(TimeFormatHelper.getTimestampFormat(new Date(System.currentTimeMillis() - 2 * 86400000L)),
				text(post, R.id.textView_updatetime));
		assertEquals("评论(1)", text(post, R.id.item_textView_comment));
		assertEquals(0xe67e22, centre((ImageView) post.findViewById(R.id.item_imageView_usericom)));
		// The delete control stays hidden because post 201 cannot belong to an account registered
		// moments ago.
		assertEquals(View.GONE, post.findViewById(R.id.textView_detel).getVisibility());

		// The heart toggles the wanted mark: the server's checkWanted reply goes from true to
		// false and the item's rank follows, from 1 to 0. The row is fetched again before the
		// second tap because the list may rebind its rows after the first one.
		post.findViewById(R.id.item_imageView_love).performClick();
		TestSupport.settle();
		assertEquals("0||true", RemoteCaller.checkWanted(user.getUserId(), 201));
		assertEquals(1, item(feed, 201).getRank());
		row(feed, 201).findViewById(R.id.item_imageView_love).performClick();
		TestSupport.settle();
		assertEquals("0||false", RemoteCaller.checkWanted(user.getUserId(), 201));
		assertEquals(0, item(feed, 201).getRank());

		row(feed, 201).findViewById(R.id.item_textView_comment).performClick();
		Intent comment = next(SubmitCommentActivity.class);
		assertEquals(201, comment.getIntExtra("newsId", 0));
		row(feed, 201).findViewById(R.id.item_imageView_title).performClick();
		Intent viewer = next(SimpleSampleActivity.class);
		// The viewer receives the full image URL, which is the default CDN base followed by the
		// post's relative path.
		assertEquals(Configuration.DEFAULT_CDN + "img/s201_480x360_34495e.png", viewer.getStringExtra("image"));
	}

	@Test
	public void theHeaderPagerHasItsHeightAndASwipeBringsTheNextPage() {
		ShaDowActivity feed = TestSupport.start(ShaDowActivity.class, new Intent());
		ViewPager pager = feed.findViewById(R.id.viewpager_shadow);
		// The pager must be 160 dp tall in pixels; at density 3.0 that is 480 px, within half a
		// pixel.
		assertEquals(160 * feed.getResources().getDisplayMetrics().density, pager.getHeight(), 0.5f);
		int[] at = new int[2];
		pager.getLocationInWindow(at);
		float y = at[1] + pager.getHeight() / 2f, w = pager.getWidth();
		long t = SystemClock.uptimeMillis();
		// Seven events 20 ms apart go through the decor view: a down, five moves and an up, with x
		// falling from 90% of the width by 13% per step to 12%. A leftward drag of this size must
		// leave the pager on page 1.
		for (int i = 0; i <= 6; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			feed.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, w * (0.9f - 0.13f * i), y, 0));
		}
		TestSupport.settle();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void aWantedMarkIsRecordedForTheUserSignedInNow() throws Exception {
		// A listener is obtained first for the first user; after another logIn, the second call
		// passes the new user's id, and the check below requires the mark to land on that user
		// rather than on the first.
		MyOnClickListener.getInstance(RuntimeEnvironment.getApplication(), user.getUserId(), 202);
		// This logIn replaces the session id and the current user in the application's static
		// state.
		User next = logIn();
		MyOnClickListener.getInstance(RuntimeEnvironment.getApplication(), next.getUserId(), 202)
				.onClick(new MyImageView_1(RuntimeEnvironment.getApplication()));
		TestSupport.settle();
		assertEquals("0||true", RemoteCaller.checkWanted(next.getUserId(), 202));
	}

	@Test
	public void shareOpensAPopupAboveTheTabsAndSendsThePictureToWeChat() throws Exception {
		ShaDowActivity feed = TestSupport.start(ShaDowActivity.class, new Intent());
		row(feed, 202).findViewById(R.id.relativelayout_share).performClick();
		TestSupport.settle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View bar = feed.findViewById(R.id.include_shadow_base);
		int[] at = new int[2];
		bar.getLocationOnScreen(at);
		View window = popup.getContentView().getRootView();
		// The popup window's top y plus its height must equal the tab bar's top on screen, so the
		// popup's bottom edge meets the tabs.
		assertEquals(at[1], ((WindowManager.LayoutParams) window.getLayoutParams()).y + window.getHeight());

		popup.getContentView().findViewById(R.id.imageView_weixin_share).performClick();
		TestSupport.settle();
		assertNotNull(next(WXEntryActivity.class));
	}

	@Test
	public void ownPostsCanBeDeleted() throws Exception {
		// Publishes a post as the new user; element 1 of the parsed reply is the new post's id,
		// which is then looked up in the feed.
		String[] posted = DoRemoteResult.doResult(RemoteCaller.shareGif(CrazyPosterApplication.getInstance().getSessionId(),
				user.getUserId(), 1, "星海远征", Configuration.DEFAULT_CDN + "img/s201_480x360_34495e.png", "", "我的帖子"));
		int mine = Integer.parseInt(posted[1]);
		ShaDowActivity feed = TestSupport.start(ShaDowActivity.class, new Intent());
		View post = row(feed, mine);
		assertEquals("暂无位置", text(post, R.id.item_textView_newname));
		// The delete control shows on this row because the post belongs to the signed-in user.
		assertEquals(View.VISIBLE, post.findViewById(R.id.textView_detel).getVisibility());
		post.findViewById(R.id.textView_detel).performClick();
		TestSupport.settle();
		// After the delete, only this post is gone from the adapter while post 201 remains, and
		// the user's list fetched again from the server no longer holds its id.
		assertNull(item(feed, mine));
		assertNotNull(item(feed, 201));
		for (News n : RemoteCaller.getTranslate(user.getUserId(), new Pager(60, 1)).getNewslist()) {
			assertTrue(n.getNewsId() != mine);
		}
	}

	/** The phone's picture store: one picture, with the file path in a column other than the second. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before the provider is registered; every query reports this path.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the uri, projection, selection and order, and answers each query with the same
		 * single row; its id, 7, matches the uri that the test returns as the pick result.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { 7, "gallery.png", path });
			return c;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		/**
		 * Writes are not supported: insert returns null, and delete and update report zero rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void plusTakesAPhotoOrAGalleryPictureThroughTheCropToTheEditor() throws Exception {
		ShaDowActivity feed = TestSupport.start(ShaDowActivity.class, new Intent());
		feed.findViewById(R.id.imageView_shadow_add).performClick();
		TestSupport.settle();
		// The first choice in the "+" sheet must start an image capture for a result.
		feed.findViewById(R.id.btn_login).performClick();
		Intent camera = shadowOf(feed).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		// The camera returns its bitmap in the "data" extra; the screen must save it to a file and
		// open the editor with from 2 and that path, where pixel (20, 15) at the middle of the
		// 40x30 photo is still blue.
		shadowOf(feed).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Intent editor = next(BitMapActivity.class);
		assertEquals(2, editor.getIntExtra("from", 0));
		assertEquals(Color.BLUE, FileUtils.getBitmapFromFile(editor.getStringExtra("path")).getPixel(20, 15));

		Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.GREEN);
		// The green picture is written to a file first, so that the provider can report its path
		// once registered under the media store authority.
		Gallery.path = FileUtils.setBitmapToFile(".BaseDatas/", "gallery.png", picture);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
		TestSupport.settle();
		feed.findViewById(R.id.imageView_shadow_add).performClick();
		TestSupport.settle();
		feed.findViewById(R.id.btn_register).performClick();
		Intent pick = shadowOf(feed).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick result's uri ends in 7, the provider's row id, and the screen must turn it into
		// the file path it passes on in the crop request.
		shadowOf(feed).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		Intent crop = shadowOf(feed).getNextStartedActivityForResult().intent;
		assertEquals(Gallery.path, crop.getStringExtra("path"));

		// The crop screen is built from the crop intent, and its result is handed back by hand
		// through receiveResult, because a started activity is only recorded and not run.
		ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, crop).setup().get();
		clip.findViewById(R.id.okBtn).performClick();
		assertTrue(clip.isFinishing());
		shadowOf(feed).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
		editor = next(BitMapActivity.class);
		assertEquals(2, editor.getIntExtra("from", 0));
		Bitmap cropped = FileUtils.getBitmapFromFile(editor.getStringExtra("path"));
		// The crop must come out as a 40x40 square, equal to the height of the 60x40 picture, and
		// still be green at its middle.
		assertEquals(40, cropped.getWidth());
		assertEquals(40, cropped.getHeight());
		assertEquals(Color.GREEN, cropped.getPixel(20, 20));
	}

	@Test
	public void aFeedThatCannotLoadEndsItsProgress() {
		// Inside offline the feed cannot load, and the progress bar must end up INVISIBLE instead
		// of staying shown.
		DialogueLinesTest.offline(() -> {
			ShaDowActivity feed = TestSupport.start(ShaDowActivity.class, new Intent());
			assertEquals(View.INVISIBLE, feed.findViewById(R.id.shadow_progressBar).getVisibility());
		});
	}

	@Test
	public void headerShowsTheNewsThatArrivesAfterTheFeed() throws Exception {
		// The news column is looked up in the app's database before the news is fetched: holding the
		// database keeps the news back until the feed is shown.
		CrazyPosterApplication.db.beginTransaction();
		ShaDowActivity feed;
		try {
			feed = Robolectric.buildActivity(ShaDowActivity.class, new Intent()).setup().get();
			final ListView list = feed.findViewById(R.id.listView_shadow);
			assertTrue(TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 1, 20000));
			TestSupport.waitFor(() -> false, 300); // the news thread is held: let the shown feed draw a few frames
			assertEquals("", ((TextView) feed.findViewById(R.id.item_announce_text1)).getText().toString());
			ViewPager pager = feed.findViewById(R.id.viewpager_shadow);
			// Moving the pager before the news arrives must not keep the header from filling in
			// once it does.
			pager.setCurrentItem(1); // swiped before the news arrives
			pager.setCurrentItem(0);
		} finally {
			// endTransaction without setTransactionSuccessful rolls back, which loses nothing
			// because nothing was written, and it releases the database so the news lookup can go
			// on.
			CrazyPosterApplication.db.endTransaction();
		}
		TestSupport.settle();
		assertEquals("五一档新片一览", ((TextView) feed.findViewById(R.id.item_announce_text1)).getText().toString());
	}
}
