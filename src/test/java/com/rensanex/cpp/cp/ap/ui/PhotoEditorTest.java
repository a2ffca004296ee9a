/*
 * Exercises the caption editor (BitMapActivity), the publish screen and the photo viewer, with
 * each test starting from a new account signed in by PhotoCircleTest.logIn. The editor's source is
 * chosen by the "from" extra: 1 opens a film's stills by "newsid", 2 opens a local file path, and
 * 3 opens a remote URL. Test pictures are solid-colour bitmaps written to files, and the checks
 * read colours back from image centres, compare whole drawn views, and read zoom from the image
 * matrix. Publishing takes the editor's saved image path, uploads it, shares it and then starts
 * the feed, where PhotoCircleTest's helpers find the new row.
 */
package com.rensanex.cpp.cp.ap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.AppTestRunner;
import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.TestSupport;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.Pager;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.http.Configuration;
import com.rensanex.cpp.cp.ap.http.HttpUtil;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.utils.FileUtils;
import com.rensanex.cpp.cp.ap.view.MyViewPager;
import com.rensanex.cpp.cp.ap.view.SingleTouchTextView;
import com.rensanex.cpp.cp.ap.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The caption editor (stills or a picture, bubbles, tags, the avatar bubble), publishing to the circle, and the photo viewer. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {

	/**
	 * The signed-in account; the same object as CrazyPosterApplication.currentUser, so changes
	 * made to it are seen by the screens.
	 */
	private User user;

	@Before
	public void setUp() throws Exception {
		user = PhotoCircleTest.logIn();
	}

	/**
	 * Writes a 200x150 solid picture under a new nanoTime name, so no test reads back a file from
	 * an earlier call.
	 */
	private static String picture(int colour) {
		Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		return FileUtils.setBitmapToFile(".BaseDatas/", "picture" + System.nanoTime() + ".png", b);
	}

	/**
	 * Unlike PhotoCircleTest.centre, this keeps the alpha byte, so it matches Color.rgb values,
	 * which are fully opaque.
	 */
	private static int centre(ImageView view) {
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/**
	 * Renders the view into a bitmap of its own size, so its look can be compared before and after
	 * a change.
	 */
	private static Bitmap drawn(View view) {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	/**
	 * Dispatches a single event at (20, 20) in the view's own coordinates, then recycles it.
	 */
	private static void touch(View view, int action) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 20, 20, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void editorPutsBubblesTagsAndTheAvatarOnAPictureAndHandsItToPublishing() throws Exception {
		BitMapActivity editor = TestSupport.start(BitMapActivity.class,
				new Intent().putExtra("from", 2).putExtra("path", picture(Color.rgb(230, 126, 34))));
		assertEquals(Color.rgb(230, 126, 34), centre((ImageView) editor.findViewById(R.id.fromother_imageView)));
		// a logged-in user without an avatar still gets the avatar bubble (with the default picture)
		assertEquals(View.VISIBLE, editor.findViewById(R.id.pop_finalimage).getVisibility());
		ViewGroup pop = editor.findViewById(R.id.bigmap_bubble_pop_layout);
		ViewGroup bubbles = editor.findViewById(R.id.bitmap_bubble_child_layout);

		editor.findViewById(R.id.bitmap_bubble_btn).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.bitmap_bubble_layout).getVisibility());
		// The second bubble style must add an editable SingleTouchTextView as the first child of
		// the pop layout, as wide as the pp_10 drawable.
		bubbles.getChildAt(1).performClick();
		TestSupport.settle();
		SingleTouchTextView bubble = (SingleTouchTextView) pop.getChildAt(0);
		assertTrue(bubble.isEditable());
		assertEquals(BitmapFactory.decodeResource(editor.getResources(), R.drawable.pp_10).getWidth(), bubble.getWidth());

		// A down followed by an up counts as a tap, which must start TranslateActivity for a
		// result with request code 103 to take the text.
		touch(bubble, MotionEvent.ACTION_DOWN);
		touch(bubble, MotionEvent.ACTION_UP);
		ShadowActivity.IntentForResult translate = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(TranslateActivity.class.getName(), translate.intent.getComponent().getClassName());
		assertEquals(103, translate.requestCode);
		Bitmap blank = drawn(bubble);
		// The returned text, spaces included, must change how the bubble draws; confirming with
		// queding then ends editing.
		shadowOf(editor).receiveResult(translate.intent, Activity.RESULT_OK, new Intent().putExtra("editString", " 这一幕绝了 "));
		TestSupport.settle();
		assertFalse(blank.sameAs(drawn(bubble)));
		editor.findViewById(R.id.bitmap_queding).performClick();
		assertFalse(bubble.isEditable());

		// Opening the tag panel hides the bubble panel; a chosen tag adds a second child, and
		// quxiao removes it again.
		editor.findViewById(R.id.bitmap_tag_btn).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.bitmap_tag_layout).getVisibility());
		assertEquals(View.GONE, editor.findViewById(R.id.bitmap_bubble_layout).getVisibility());
		((ViewGroup) editor.findViewById(R.id.bitmap_tag_child_layout)).getChildAt(0).performClick();
		assertEquals(2, pop.getChildCount());
		editor.findViewById(R.id.bitmap_quxiao).performClick();
		assertEquals(1, pop.getChildCount());

		// Choosing the avatar bubble and confirming adds it as the second child next to the text
		// bubble.
		editor.findViewById(R.id.bitmap_bubble_btn).performClick();
		editor.findViewById(R.id.pop_finalimage).performClick();
		editor.findViewById(R.id.bitmap_queding).performClick();
		assertEquals(2, pop.getChildCount());
		TestSupport.settle();

		// The title button must save the whole bigmap_layout at its exact size, start the publish
		// screen with the file path in "bitmap" and finish the editor; the pixel at x 2, halfway
		// down, shows that the picture reaches the left edge.
		editor.findViewById(R.id.bitmap_title).performClick();
		Intent publish = TestSupport.next();
		assertEquals(PublishNewsActivity.class.getName(), publish.getComponent().getClassName());
		View layout = editor.findViewById(R.id.bigmap_layout);
		Bitmap saved = FileUtils.getBitmapFromFile(publish.getStringExtra("bitmap"));
		assertEquals(layout.getWidth(), saved.getWidth());
		assertEquals(layout.getHeight(), saved.getHeight());
		assertEquals(Color.rgb(230, 126, 34), saved.getPixel(2, saved.getHeight() / 2));
		assertTrue(editor.isFinishing());
	}

	@Test
	public void editorFromAFilmShowsItsStillsInThePagerAndTheUsersAvatarBubble() throws Exception {
		// Giving the current user a logo makes the avatar bubble show that picture instead of the
		// default one.
		user.setLogo("img/u" + user.getUserId() + "_64x64_8e44ad.png");
		Bundle extras = new Bundle();
		extras.putInt("newsid", 1);
		extras.putInt("post", 1);
		BitMapActivity editor = TestSupport.start(BitMapActivity.class, new Intent().putExtra("from", 1).putExtras(extras));
		MyViewPager pager = editor.findViewById(R.id.v4_bitmap_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// The pager holds three stills and starts on item 1, which is the value of the "post"
		// extra.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(320, ((BitmapDrawable) ((ImageView) pager.getChildAt(1).findViewById(R.id.item_dialogue_image))
				.getDrawable()).getBitmap().getWidth());
		assertEquals(Color.rgb(142, 68, 173), centre((ImageView) editor.findViewById(R.id.pop_finalimage)));
	}

	@Test
	public void publishingUploadsThePictureSharesItAndTheFeedShowsIt() throws Exception {
		CrazyPosterApplication.addrLoc = "北京市海淀区成府路"; // from the phone's location, which the app leaves to others
		String path = picture(Color.rgb(41, 128, 185));
		PublishNewsActivity publish = TestSupport.start(PublishNewsActivity.class, new Intent().putExtra("bitmap", path));
		ImageView shown = publish.findViewById(R.id.imageView_publishnews_title);
		assertEquals(Color.rgb(41, 128, 185), centre(shown));
		// The shown location is cut from the full address: "北京市海淀区成府路" becomes "北京市海淀区", while the
		// failing test below shows "北京市" kept as it is.
		assertEquals("北京市海淀区", ((TextView) publish.findViewById(R.id.textView_location)).getText().toString());
		((EditText) publish.findViewById(R.id.publishnews_body_edittext)).setText("第一次发图");
		publish.findViewById(R.id.imageView_publishnews_wx).performClick();
		publish.findViewById(R.id.publish_title).performClick();
		TestSupport.settle();
		// WeChat took the picture while the screen still shows it
		assertFalse(((BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());
		assertNotNull(PhotoCircleTest.next(WXEntryActivity.class));

		// The newest post in the user's list is the one just published, and its large logo points
		// to the uploaded file on the CDN.
		News post = RemoteCaller.getTranslate(user.getUserId(), new Pager(60, 1)).getNewslist().get(0);
		assertEquals("第一次发图", post.getTitle());
		assertTrue(post.getLargeLogo().startsWith(Configuration.DEFAULT_CDN + "upload/android/shared_"));
		// The uploaded file is downloaded again, and its middle pixel (100, 75 of 200x150) must
		// still have the published colour.
		byte[] uploaded = HttpUtil.request(post.getLargeLogo(), null, null, 10000);
		assertEquals(Color.rgb(41, 128, 185), BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getPixel(100, 75));

		// After publishing, the screen starts the feed, and that same intent is used to open it
		// here.
		Intent feedIntent = PhotoCircleTest.next(ShaDowActivity.class);
		ShaDowActivity feed = TestSupport.start(ShaDowActivity.class, feedIntent);
		View row = PhotoCircleTest.row(feed, post.getNewsId());
		assertEquals("第一次发图", PhotoCircleTest.text(row, R.id.item_textView_summary));
		assertEquals(user.getNickName(), PhotoCircleTest.text(row, R.id.item_textView_name));
		assertEquals("北京市海淀区", PhotoCircleTest.text(row, R.id.item_textView_newname));
		assertEquals("@外部图片-", PhotoCircleTest.text(row, R.id.item_textView_are));
		// Cleared so that later tests see no address.
		CrazyPosterApplication.addrLoc = null;
	}

	@Test
	public void publishingThatFailsClosesTheDialogAndSaysSo() throws Exception {
		String path = picture(Color.RED);
		// A first publish screen has Weibo chosen, so the check below can show that the next
		// screen does not carry that choice over.
		TestSupport.start(PublishNewsActivity.class, new Intent().putExtra("bitmap", path)).findViewById(R.id.imageView_publishnews_weibo)
				.performClick();
		CrazyPosterApplication.addrLoc = "北京市";
		PublishNewsActivity publish = TestSupport.start(PublishNewsActivity.class, new Intent().putExtra("bitmap", path));
		// The location is read while the screen is created, so addrLoc can be cleared right after
		// the start.
		CrazyPosterApplication.addrLoc = null;
		assertEquals("北京市", ((TextView) publish.findViewById(R.id.textView_location)).getText().toString());
		// The gateway set up by Accounts.gateway applies only inside the try block; under it the
		// picture upload fails, the dialog is closed and the toast reads 图片上传失败.
		try (AutoCloseable staleToken = Accounts.gateway("getUpToken0", "expired")) {
			publish.findViewById(R.id.publish_title).performClick();
			TestSupport.settle();
		}
		// the moments icon this screen shows chosen, not the earlier screen's Weibo
		assertNotNull(PhotoCircleTest.next(WXEntryActivity.class));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());

		// With the session id replaced, the failure moves to the publish step itself, and the
		// toast reads 发布失败 instead.
		CrazyPosterApplication.getInstance().setSessionId("expired");
		publish.findViewById(R.id.publish_title).performClick();
		TestSupport.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
	}

	/** Opened from the viewer with a photo not cached yet: the download replaces the loading image. */
	@Test
	public void editorFromTheViewerShowsAPhotoThatIsNotCachedYet() {
		// The nanoTime part makes a URL that nothing has fetched before, so the editor must show
		// the download once it arrives.
		String url = Configuration.DEFAULT_CDN + "img/e" + System.nanoTime() + "_120x90_16a085.png";
		BitMapActivity editor = TestSupport.start(BitMapActivity.class, new Intent().putExtra("from", 3).putExtra("path", url));
		assertEquals(Color.rgb(22, 160, 133), centre((ImageView) editor.findViewById(R.id.fromother_imageView)));
	}

	/**
	 * Reads the x scale from the image matrix, which is the zoom applied to the drawable.
	 */
	private static float scale(ImageView view) {
		float[] m = new float[9];
		view.getImageMatrix().getValues(m);
		return m[Matrix.MSCALE_X];
	}

	/** A photo not cached yet: the loading image is laid out first, then the downloaded photo takes its place. */
	@Test
	public void aPhotoThatArrivesAfterTheViewerOpensFitsTheView() {
		String url = Configuration.DEFAULT_CDN + "img/s299_480x360_8e44ad.png";
		SimpleSampleActivity viewer = TestSupport.start(SimpleSampleActivity.class, new Intent().putExtra("image", url));
		ImageView photo = viewer.findViewById(R.id.iv_photo);
		assertEquals(Color.rgb(142, 68, 173), centre(photo));
		// A scale of the view width over 480 means the 480-pixel-wide photo spans the view's full
		// width.
		assertEquals(photo.getWidth() / 480f, scale(photo), 0.01f);
	}

	@Test
	public void viewerZoomsThePhotoClosesOnATouchBesideItAndOpensTheEditor() throws Exception {
		String url = Configuration.DEFAULT_CDN + "img/s202_480x360_27ae60.png";
		SimpleSampleActivity viewer = TestSupport.start(SimpleSampleActivity.class, new Intent().putExtra("image", url));
		ImageView photo = viewer.findViewById(R.id.iv_photo);
		assertEquals(Color.rgb(39, 174, 96), centre(photo));
		assertTrue(TestSupport.waitFor(() -> viewer.findViewById(R.id.imageView_show_time).getVisibility() == View.GONE, 10000));

		float before = scale(photo);
		long t = SystemClock.uptimeMillis();
		// Two taps at the middle, each 60 ms long and starting 160 ms apart, make a double tap;
		// after 500 ms for the animation, the scale must exceed 1.5 times the fitted scale.
		for (long[] e : new long[][] { { 0, MotionEvent.ACTION_DOWN }, { 60, MotionEvent.ACTION_UP }, { 160, MotionEvent.ACTION_DOWN },
				{ 220, MotionEvent.ACTION_UP } }) {
			MotionEvent m = MotionEvent.obtain(t, t + e[0], (int) e[1], photo.getWidth() / 2f, photo.getHeight() / 2f, 0);
			photo.dispatchTouchEvent(m);
		}
		TestSupport.waitFor(() -> false, 500);
		assertTrue(scale(photo) > before * 1.5f);

		// The add button must start the editor with from 3 and the photo's URL, and the editor
		// must show the same photo.
		viewer.findViewById(R.id.imageView_addpic).performClick();
		Intent edit = TestSupport.next();
		assertEquals(BitMapActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(3, edit.getIntExtra("from", 0));
		assertEquals(url, edit.getStringExtra("path"));
		BitMapActivity editor = TestSupport.start(BitMapActivity.class, edit);
		assertEquals(Color.rgb(39, 174, 96), centre((ImageView) editor.findViewById(R.id.fromother_imageView)));

		assertFalse(viewer.isFinishing());
		// A down at (5, 5) in window coordinates, away from the photo, must finish the viewer.
		MotionEvent beside = MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0);
		viewer.getWindow().getDecorView().dispatchTouchEvent(beside);
		assertTrue(viewer.isFinishing());
	}
}
