/*
 * Drives LogoutActivity, the account screen, against a live backend account made by
 * Accounts.newUser, and checks both the screen and what the server then stores. Each test runs
 * TestSupport.device() first and creates its own account, which becomes the user held in
 * CrazyPosterApplication. The picture test answers the activity's picker requests through
 * Robolectric's ShadowActivity and waits on toasts, because uploads finish off the main thread.
 * The last test reaches the screen from MyScreenActivity so that the result the profile finishes
 * with can be fed back to that screen.
 */
package com.rensanex.cpp.cp.ap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.rensanex.cpp.cp.ap.AppTestRunner;
import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.TestSupport;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.http.Configuration;
import com.rensanex.cpp.cp.ap.http.HttpUtil;
import com.rensanex.cpp.cp.ap.utils.PreferencesKeeper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The account screen: nickname, phone and coins, their edits, a new avatar from the camera or the gallery, log-out. */
@RunWith(AppTestRunner.class)
public class ProfileTest {

	/**
	 * Runs before every test so that each one starts from the same device setup in TestSupport.
	 */
	@Before
	public void device() {
		TestSupport.device();
	}

	/**
	 * Reads a view's text by id; it throws a ClassCastException if the view is not a TextView and
	 * a NullPointerException if the id is absent.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheAccountAndSavesNicknameAndPhoneEdits() throws Exception {
		// The new account is the signed-in one, so the screen must show its nickname and
		// currentUserInfo's coins with 元 appended.
		User me = Accounts.newUser("formal");
		LogoutActivity profile = TestSupport.start(LogoutActivity.class, null);
		assertEquals(me.getNickName(), text(profile, R.id.textView_usera_name));
		assertEquals(CrazyPosterApplication.currentUserInfo.getCoins() + "元", text(profile, R.id.textView_balance_jinbi));

		// Two clicks in a row open the nickname editor and submit it, and the test expects the
		// empty-nickname toast once pending work settles.
		TextView amend = profile.findViewById(R.id.textView_amend);
		amend.performClick();
		amend.performClick();
		TestSupport.settle();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) profile.findViewById(R.id.textView_usera_name)).setText("影迷" + me.getUserId());
		// A nickname that contains the user id is unique per account; the label goes back to 修改 at
		// once, before the save settles.
		amend.performClick();
		assertEquals("修改", amend.getText().toString());
		TestSupport.settle();

		// The phone row follows the same pattern: first click to edit, second click to save.
		TextView phoneEdit = profile.findViewById(R.id.textView_phone_update);
		phoneEdit.performClick();
		((EditText) profile.findViewById(R.id.editText_phone_number)).setText("13711112222");
		phoneEdit.performClick();
		TestSupport.settle();

		// Reads the account back from the server by login name, so both edits must have been saved
		// there and not only shown.
		User saved = Accounts.onServer(me.getName());
		assertEquals("影迷" + me.getUserId(), saved.getNickName());
		assertEquals("13711112222", saved.getContact());
	}

	/** The picker answers: the camera with a small picture in "data", the gallery by writing the crop where asked. */
	private static void answer(LogoutActivity profile, int button, Bitmap camera) throws Exception {
		// Tapping the avatar opens the choice, and the second click picks the source by the given
		// button id.
		profile.findViewById(R.id.imageView_icon).performClick();
		profile.findViewById(button).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
		Intent data = new Intent();
		if (camera != null) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
			data.putExtra("data", camera);
		} else {
			assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
			// For the gallery, the request carries an output Uri, and a 150 by 150 JPEG at quality
			// 90 is written to its path.
			Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try (FileOutputStream crop = new FileOutputStream(new File(out.getPath()))) {
				Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, crop);
			}
		}
		// Clearing toasts first ensures that the success toast awaited below comes from this
		// upload and not from an earlier one.
		ShadowToast.reset();
		shadowOf(profile).receiveResult(asked.intent, Activity.RESULT_OK, data);
		// The upload is asynchronous, so this polls for the success toast for up to 20 seconds.
		assertTrue(TestSupport.waitFor(() -> "头像设置成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
		TestSupport.settle();
	}

	/** The avatar the server holds for the user: an uploaded picture that the file host serves. */
	private static String uploadedAvatar(User me) throws Exception {
		// The logo URL must lie under the default CDN's upload/android/ path, and fetching it with
		// a 5-second timeout must return a non-empty body.
		String logo = Accounts.onServer(me.getName()).getLogo();
		assertTrue(logo, logo.startsWith(Configuration.DEFAULT_CDN + "upload/android/"));
		assertTrue(HttpUtil.request(logo, null, null, 5000).length > 0);
		return logo;
	}

	@Test
	public void aPictureFromTheCameraOrTheGalleryIsUploadedAndBecomesTheAvatar() throws Exception {
		User me = Accounts.newUser("formal");
		LogoutActivity profile = TestSupport.start(LogoutActivity.class, null);

		// The id btn_login is the camera choice and btn_register the gallery choice, as the intent
		// actions checked in answer require.
		answer(profile, R.id.btn_login, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
		String fromCamera = uploadedAvatar(me);
		answer(profile, R.id.btn_register, null);
		// The second upload must yield a new URL, and the app's in-memory user must then agree
		// with the server.
		assertNotEquals(fromCamera, uploadedAvatar(me));
		assertEquals(uploadedAvatar(me), CrazyPosterApplication.currentUser.getLogo());
	}

	@Test
	public void theCoinsRowOpensPaymentAndLoggingOutLeavesAGuest() throws Exception {
		Accounts.newUser("formal");
		// Opens the profile through MyScreenActivity so that the profile's result can later be
		// delivered back to it.
		MyScreenActivity my = TestSupport.start(MyScreenActivity.class, null);
		my.findViewById(R.id.relativeLayout1).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(my).getNextStartedActivityForResult();
		LogoutActivity profile = (LogoutActivity) TestSupport.start(opened.intent);

		// The balance row starts PayActivity for a result with request code 102.
		profile.findViewById(R.id.relativalayout_balance).performClick();
		ShadowActivity.IntentForResult pay = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
		assertEquals(102, pay.requestCode);

		// button_back logs out: the screen finishes, the stored user status becomes cancelled, and
		// the in-memory user id drops to -1.
		profile.findViewById(R.id.button_back).performClick();
		assertTrue(profile.isFinishing());
		assertEquals("cancelled", PreferencesKeeper.getString(profile, Enums.PreferenceKeys.User_status.toString(), null));
		assertEquals(-1, CrazyPosterApplication.currentUser.getUserId());
		// Passing the profile's result code back to MyScreenActivity makes that screen show the
		// guest label.
		shadowOf(my).receiveResult(opened.intent, shadowOf(profile).getResultCode(), null);
		assertEquals("游客", text(my, R.id.textView_youke));
	}
}
