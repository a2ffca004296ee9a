/*
 * Drives the comment screen of a post through Robolectric against the test server, checking each
 * action both on screen and in what the server stored. Each test signs a user in by setting the
 * application's current user and the saved status preference. It then opens SubmitCommentActivity
 * for a post id, types into the body field and clicks submit. The results are read from the list's
 * laid-out rows, the latest toast and dialog, and the server's comment list fetched through
 * RemoteCaller. Comments stay on the server between tests, so counts are taken before acting and
 * compared after, never fixed.
 */
package com.rensanex.cpp.cp.ap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.AppTestRunner;
import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.TestSupport;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Comment;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.Pager;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.utils.PreferencesKeeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A post's comments (from the photo circle's comment button). */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentScreenTest {

	@Before
	public void setUp() {
		// Runs before each test so each one starts from TestSupport's device setup.
		TestSupport.device();
	}

	/** Signed in as 李四 (user 2) with the given status. */
	private static void signIn(String status) {
		// Sets both the user held on the application and the status preference. The tests vary
		// only the status, "formal" or "temp", to choose between posting and being sent to login.
		User user = new User();
		user.setUserId(2);
		user.setNickName("李四");
		CrazyPosterApplication.currentUser = user;
		PreferencesKeeper.writePreference(RuntimeEnvironment.getApplication(), Enums.PreferenceKeys.User_status.toString(),
				Enums.PreferenceType.String, status);
	}

	private static SubmitCommentActivity open(int newsId) {
		// The screen gets the post id from the "newsId" extra; every call here passes position 0.
		return TestSupport.start(SubmitCommentActivity.class, new Intent().putExtra("newsId", newsId).putExtra("position", 0));
	}

	/**
	 * Reads only the rows laid out as children of the list, so items scrolled off screen are not
	 * seen; each row becomes "name:text".
	 */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			out.add(((TextView) row.findViewById(R.id.textView_username)).getText() + ":"
					+ ((TextView) row.findViewById(R.id.textView_comment)).getText());
		}
		return out;
	}

	private static int centre(View row) {
		// Casts the avatar drawable straight to BitmapDrawable, so the check fails with a
		// ClassCastException if another kind of drawable is shown.
		Bitmap b = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.item_submment_icon)).getDrawable()).getBitmap();
		// Masks off the alpha byte so the pixel compares against a plain 0xRRGGBB value; for
		// example 0xffe67e22 becomes 0xe67e22.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff;
	}

	private static void post(SubmitCommentActivity screen, String text) {
		((EditText) screen.findViewById(R.id.submment_body_edittext)).setText(text);
		screen.findViewById(R.id.submment_button).performClick();
	}

	/**
	 * Reads the comments back through RemoteCaller rather than the list, so a post or delete is
	 * checked where it was stored.
	 */
	private static List<Comment> stored(int newsId) throws Exception {
		return RemoteCaller.getComment(newsId, new Pager(60, 1));
	}

	@Test
	public void commentsShowWithAvatarsAndOwnOneIsPostedAndDeleted() throws Exception {
		signIn("formal");
		// Counted before acting, since earlier tests may have left comments on post 1.
		int before = stored(1).size();
		SubmitCommentActivity screen = open(1);
		ListView list = screen.findViewById(R.id.submment_listView);
		// Once the screen is open, the list holds exactly as many items as the server has.
		assertEquals(before, list.getCount());
		assertTrue(rows(list).contains("张三:领航员太帅了"));
		// Round avatars from the pictures' host; one without a picture shows the default.
		int zhang = rows(list).indexOf("张三:领航员太帅了");
		// The avatar loads in the background, so the centre pixel is polled for up to 20000 ms
		// until it matches the value expected for that user's picture. The next assertion then
		// checks that the loaded bitmap is 150 pixels wide.
		assertTrue(TestSupport.waitFor(() -> centre(list.getChildAt(zhang)) == 0xe67e22, 20000));
		assertEquals(150, ((BitmapDrawable) ((ImageView) list.getChildAt(zhang).findViewById(R.id.item_submment_icon)).getDrawable())
				.getBitmap().getWidth());
		int wang = rows(list).indexOf("王五:配乐很好听");
		// This user has no picture and gets the default avatar, whose centre matches neither of
		// the two picture values.
		assertTrue(centre(list.getChildAt(wang)) != 0xe67e22 && centre(list.getChildAt(wang)) != 0x2980b9);

		// The text has a space at each end, but the row read back later has none, so the posted
		// comment is trimmed.
		post(screen, " 第二遍看哭了 ");
		TestSupport.settle();
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The new comment goes in at the top of the list, at row 0.
		assertEquals("李四:第二遍看哭了", rows(list).get(0));
		assertEquals(before + 1, stored(1).size());

		// Only one's own comment offers to be deleted, after the confirm dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		// The new comment at the top pushed every row down by one, so the other user's comment is
		// now at zhang + 1. Clicking it opens nothing, and the latest dialog stays the progress
		// dialog captured above.
		list.performItemClick(list.getChildAt(zhang + 1), zhang + 1, zhang + 1);
		assertEquals(progress, ShadowDialog.getLatestDialog());
		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除评论吗?", ((TextView) confirm.findViewById(android.R.id.message)).getText());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// After the positive button, the server count is back to its starting value.
		assertEquals(before, stored(1).size());
		assertFalse(rows(list).contains("李四:第二遍看哭了"));
	}

	@Test
	public void aTemporaryUserLogsInFirstAndAnEmptyTextIsRefused() throws Exception {
		// With status "temp", submitting starts LoginActivity and finishes the comment screen
		// instead of posting.
		signIn("temp");
		int before = stored(201).size();
		SubmitCommentActivity screen = open(201);
		post(screen, "想发一条");
		assertEquals(LoginActivity.class.getName(), TestSupport.next().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		signIn("formal");
		screen = open(201);
		// Text of only spaces counts as empty: a toast refuses it and nothing reaches the server.
		post(screen, "   ");
		TestSupport.settle();
		assertEquals("你还写评论呢", ShadowToast.getTextOfLatestToast());
		assertEquals(before, stored(201).size());
	}

	@Test
	public void aRefusedDeleteOrPostKeepsTheCommentsShown() throws Exception {
		signIn("formal");
		SubmitCommentActivity screen = open(1);
		ListView list = screen.findViewById(R.id.submment_listView);
		View empty = screen.findViewById(R.id.textView_subment_content);
		post(screen, "删两次");
		TestSupport.settle();
		// Deleted elsewhere meanwhile: the server refuses the delete.
		RemoteCaller.delComment(2, stored(1).get(0).getId());
		// Row 0 is the comment just posted, which the call above already removed on the server as
		// user 2. Confirming the screen's own delete of it is therefore refused.
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
		assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
		// After the refused delete, the list stays visible and the empty-state text stays hidden.
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, empty.getVisibility());

		// An account the server no longer knows: the post is refused and the comments show again.
		CrazyPosterApplication.currentUser.setUserId(99);
		// Only the id on the application's user changed, so this post goes out as user 99.
		post(screen, "发不出去");
		TestSupport.settle();
		assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, empty.getVisibility());
	}

	@Test
	public void aRefusedPostClosesTheProgressDialogAndSaysSo() {
		signIn("formal");
		// No such post: the server refuses the comment.
		SubmitCommentActivity screen = open(999999);
		post(screen, "发不出去");
		TestSupport.settle();
		// The progress dialog shown for the post must be dismissed after the refusal, and the
		// progress bar gone.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertFalse(progress.isShowing());
		assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, screen.findViewById(R.id.subcomment_progressBar).getVisibility());
	}
}
