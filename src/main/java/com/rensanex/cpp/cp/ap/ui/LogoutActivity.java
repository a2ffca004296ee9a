/*
 * Shows the signed-in user's account screen: nickname, contact phone, avatar and coin balance.
 * Lets the user edit the nickname and phone, replace the avatar from the camera or gallery, open
 * recharge, or sign out. Network work runs on plain threads, and results return to the UI thread
 * as MyHandler messages keyed by msg.what. An avatar change moves through the popup menu, then the
 * camera or gallery result, then setBitmapToFile, uploadImg, the HANDLER_UPLOAD_IMG message, and
 * finally updateUser and setupLogo. The user object is edited on the UI thread and handed to the
 * background update calls.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.domain.UserInfo;
import com.rensanex.cpp.cp.ap.domain.XmcException;
import com.rensanex.cpp.cp.ap.http.Configuration;
import com.rensanex.cpp.cp.ap.http.HttpUtil;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.utils.ImageDispose;
import com.rensanex.cpp.cp.ap.utils.ImageDownloader;
import com.rensanex.cpp.cp.ap.utils.PreferencesKeeper;
import com.rensanex.cpp.cp.ap.utils.ToRoundBitmap;
import com.rensanex.cpp.cp.ap.utils.ToastHelper;
import com.rensanex.cpp.cp.ap.view.ScrollLoginView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * MyHandler is a non-static inner Handler that keeps a reference to the activity, which is the
 * case the HandlerLeak lint check flags.
 */
@SuppressLint("HandlerLeak")
public class LogoutActivity extends BaseActivity {

	private RelativeLayout relatiyelaout_id;
	private ImageView imageView_top;
	private ImageView imageView_icon;
	private TextView textView_usera_name;
	private TextView textView_amend;
	private TextView textView_balance_jinbi;
	private RelativeLayout relativalayout_balance;
	private TextView textView_phone_update;
	private EditText editText_phone_number;
	private Intent intent;
	private ImageView imageView_my_return;
	private RelativeLayout relativelayout_uese_id;
	private RelativeLayout relativelayout_icon;
	private RelativeLayout relativelayout_phone;

	private User user;
	private UserInfo userInfo;
	private final int MSG_REMOTE_RESULT = 1;
	/**
	 * Message code read by MyHandler when a user-info fetch finishes.
	 */
	private final int GETUSERINFO = 2;
	/**
	 * Used as a msg.what code, so it does not clash with CAMERA's 200, which is an activity
	 * request code.
	 */
	private static final int HANDLER_UPDATE = 200;
	private static final int HANDLER_UPLOAD_IMG = 300;
	/**
	 * Request code for PayActivity; a RESULT_OK reply refreshes the balance text.
	 */
	private static final int REQUESTCODE_FOR_CODE_RECHARGE = 102;
	private int coin = 0;
	/**
	 * Popup holding four buttons. Here btn_login opens the camera, btn_register opens the gallery,
	 * and iv_close and btn_cancel close it.
	 */
	public static ScrollLoginView loginView;
	private Button button_back;
	private ImageView iv_close;
	private Button btn_login;
	private Button btn_register;
	private Button btn_cancel;
	private TextView textView_top;
	public static final int PHOTO = 100;
	// 拍照
	public static final int CAMERA = 200;
	private Bitmap bit;
	/**
	 * Keeps the latest rounded 150x150 avatar bitmap built by setupLogo.
	 */
	private Bitmap setBit;
	/**
	 * The gallery crop writes its result to this file, and the PHOTO branch of onActivityResult
	 * decodes it.
	 */
	File sdcardTempFile;

	private ProgressDialog progressDialog;
	private MyHandler handler;
	private TextView phoneUpdateTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinformation);

		userInfo = CrazyPosterApplication.currentUserInfo;

		// Must exist before getUserInfo starts its thread, because that thread posts to it.
		// Creating it here on the main thread ties it to the UI looper.
		handler = new MyHandler();

		initView();
		// SystemClock.currentThreadTimeMillis is the CPU time of the current thread, not
		// wall-clock time, so it only gives the name a varying suffix.
		sdcardTempFile = new File(Environment.getExternalStorageDirectory(), "tmp_pic_"
				+ SystemClock.currentThreadTimeMillis() + ".jpg");
		getUserInfo();// 用户信息
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Userinformation");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Userinformation");
		MobclickAgent.onResume(this);
	}

	/**
	 * Fetches the user info off the main thread and always posts the message. If the call throws,
	 * msg.what stays 0, which MyHandler's default branch ignores, so the balance is simply left
	 * unchanged.
	 */
	private void getUserInfo() {
		new Thread(new Runnable() {
			Message msg = new Message();

			@Override
			public void run() {
				try {
					String sessionId = CrazyPosterApplication.getInstance()
							.getSessionId();
					UserInfo userInfo = RemoteCaller.GetUserInfo(sessionId,
							CrazyPosterApplication.getInstance().currentUser
									.getUserId());
					msg.obj = userInfo;
					msg.what = GETUSERINFO;
				} catch (Exception e) {
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Sets the result before leaving, so the caller always receives RESULT_OK, even on a
			// hardware back press; super.onKeyDown (BaseActivity) then calls back().
			setResult(RESULT_OK);
			
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		setTitle("账户信息");

		// user is the same object as the application's currentUser, so later edits to it also show
		// up there at once.
		user = CrazyPosterApplication.currentUser;
		userInfo = CrazyPosterApplication.currentUserInfo;
		relativlayout_back = (RelativeLayout) findViewById(R.id.relativlayout_back);
		relativlayout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				back();
			}
		});
		imageView_top = (ImageView) findViewById(R.id.imageView_top);
		imageView_top.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				setResult(RESULT_OK);
				back();
			}
		});
		// The views below are looked up inside the popup layout, not the activity layout.
		loginView = (ScrollLoginView) findViewById(R.id.scrollloginview);
		button_back = (Button) findViewById(R.id.button_back);
		button_back.setOnClickListener(clickListener);

		iv_close = (ImageView) loginView.findViewById(R.id.iv_close);
		btn_login = (Button) loginView.findViewById(R.id.btn_login);
		btn_register = (Button) loginView.findViewById(R.id.btn_register);
		btn_cancel = (Button) loginView.findViewById(R.id.btn_cancel);
		textView_top = (TextView) findViewById(R.id.textView_top);

		iv_close.setOnClickListener(clickListener);
		btn_login.setOnClickListener(clickListener);
		btn_register.setOnClickListener(clickListener);
		btn_cancel.setOnClickListener(clickListener);
		textView_top.setOnClickListener(clickListener);
		relatiyelaout_id = (RelativeLayout) findViewById(R.id.relatiyelaout_id);
		relatiyelaout_id.setOnClickListener(clickListener);
		imageView_top = (ImageView) findViewById(R.id.imageView_top);
		imageView_top.setImageResource(R.drawable.left_arrow2);
		imageView_top.setOnClickListener(clickListener);
		imageView_my_return = (ImageView) findViewById(R.id.imageView_my_return);// 左返回箭头
		imageView_my_return.setVisibility(View.GONE);
		relativelayout_uese_id = (RelativeLayout) findViewById(R.id.relativelayout_uese_id);
		relativelayout_uese_id.setOnClickListener(clickListener);
		textView_usera_name = (TextView) findViewById(R.id.textView_usera_name);// 昵称
		textView_usera_name.setText(user.getNickName());
		editText_phone_number = (EditText) findViewById(R.id.editText_phone_number);// 手机号

		editText_phone_number.setText(user.getContact());

		textView_balance_jinbi = (TextView) findViewById(R.id.textView_balance_jinbi);// 金币余额
		imageView_icon = (ImageView) findViewById(R.id.imageView_icon);// 头像
		setupLogo();
		
		imageView_icon.setOnClickListener(clickListener);

		textView_amend = (TextView) findViewById(R.id.textView_amend);// 修改
		textView_amend.setOnClickListener(clickListener);
		relativalayout_balance = (RelativeLayout) findViewById(R.id.relativalayout_balance);
		relativalayout_balance.setOnClickListener(clickListener);
		phoneUpdateTextView = (TextView) findViewById(R.id.textView_phone_update);
		phoneUpdateTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The view's tag is the edit-mode flag: null means display mode. The first tap
				// clears the field and sets the tag to 1; the second tap saves what was typed and
				// returns to display mode.
				if (phoneUpdateTextView.getTag() == null) {
					phoneUpdateTextView.setText("完成");
					phoneUpdateTextView.setTag(1);
					editText_phone_number.setText("");
					editText_phone_number.setEnabled(true);
					editText_phone_number.setFocusable(true);
					editText_phone_number.requestFocus();
					editText_phone_number.setHint("请输入手机号");
				} else {
					// The contact is stored exactly as typed, and updateUser sends it in the
					// background.
					user.setContact(editText_phone_number.getText().toString());
					updateUser(user);
					editText_phone_number.setEnabled(false);
					phoneUpdateTextView.setText("修改");
					phoneUpdateTextView.setTag(null);
				}

			}
		});
	}

	private void setupLogo() {
		if (imageView_icon != null && !StringUtils.isEmpty(user.getLogo())) {
			String logoUrl;
			if (user.getLogo().startsWith("http://"))
				logoUrl = user.getLogo();
			else
				logoUrl = Configuration.DEFAULT_CDN + user.getLogo();
			// The tag lets the download callback confirm the view still wants this URL.
			// findViewWithTag on the view itself returns null once a later call has set a
			// different tag, so a late result is dropped.
			imageView_icon.setTag(logoUrl);
			Bitmap cache_bitmap = CrazyPosterApplication.imageDownloader
					.imageDownload(logoUrl, ".UserDatas/", new ImageDownloader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) imageView_icon
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								if (imageBitmap != null) {
									Bitmap circle_bitmap = ToRoundBitmap
											.toRoundBitmap(imageBitmap);
									setBit = Bitmap.createScaledBitmap(
											circle_bitmap, 150, 150, true);
									imageViewByTag.setImageBitmap(setBit);
								}
							}
						}
					});
			// A cached bitmap returned right away is shown immediately, without waiting for the
			// callback.
			if (cache_bitmap != null) {
				Bitmap bitmap = ImageDispose.zoomBitmap(cache_bitmap, 150, 150);
				Bitmap circle_bitmap = ToRoundBitmap.toRoundBitmap(bitmap);
				imageView_icon.setImageBitmap(circle_bitmap);
			}
		}else{
			setBit = Bitmap.createScaledBitmap(BitmapFactory
					.decodeResource(getResources(), R.drawable.my_default),
					150, 150, true);
			imageView_icon.setImageBitmap(setBit);
		}
	}

	/**
	 * One listener shared by the screen and popup views; it branches on the view id.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.textView_top:
				setResult(RESULT_OK);
				back();
				break;

			case R.id.relativelayout_uese_id:
				loginView.show();
				break;

			case R.id.imageView_icon:
				loginView.show();
				break;

			case R.id.textView_amend:
				// Edit mode is tracked by the button's own text: "修改" means display mode and "完成"
				// means editing.
				if (textView_amend.getText().equals("修改")) {
					textView_amend.setText("完成");
					textView_usera_name.setText("");
					textView_usera_name.setEnabled(true);
					textView_usera_name.setFocusable(true);
					textView_usera_name.requestFocus();
					textView_usera_name.setHint("请输入要修改的昵称");
				} else {
					String nickname = textView_usera_name.getText().toString();
					// An empty nickname is rejected and the field stays in edit mode.
					if (TextUtils.isEmpty(nickname)) {
						ToastHelper.showToast("昵称不能为空", Toast.LENGTH_SHORT);
						return;
					}
					user.setNickName(nickname);
					updateUser(user);

					textView_usera_name.setEnabled(false);
					textView_amend.setText("修改");
				}
				break;

			case R.id.relativalayout_balance:

				Intent intent = new Intent(LogoutActivity.this,
						PayActivity.class);
				startActivityForResult(intent, REQUESTCODE_FOR_CODE_RECHARGE);

				break;

			// Sign-out: marks the stored status as "cancelled", replaces currentUser with a blank
			// User that has only the default nickname, saves it, and leaves with RESULT_OK.
			case R.id.button_back:// 第一个按钮操作
				PreferencesKeeper.writePreference(LogoutActivity.this,
						Enums.PreferenceKeys.User_status.toString(),
						Enums.PreferenceType.String, "cancelled");
				CrazyPosterApplication.getInstance().currentUser = new User();
				CrazyPosterApplication
						.getInstance()
						.currentUser
						.setNickName(
								getResources().getString(
										R.string.default_username));
				PreferencesKeeper.writePrefUser(LogoutActivity.this,
						CrazyPosterApplication.getInstance().currentUser);
				setResult(RESULT_OK);
				back();
				break;

			case R.id.iv_close:
				loginView.dismiss();
				break;

			case R.id.btn_login: // 第二个按钮操作
				// No EXTRA_OUTPUT is given here, so the camera returns a thumbnail in the "data"
				// extra, which the CAMERA branch reads.
				Intent intent_camera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent_camera, CAMERA);
				loginView.dismiss();
				break;

			case R.id.btn_register:// 第三个按钮操作
				// The crop extras ask the picker for a 1:1, 150x150 crop written to
				// sdcardTempFile.
				Intent intent_picture = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				intent_picture.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(sdcardTempFile)); // 输出文件
				intent_picture.putExtra("crop", "true");
				intent_picture.putExtra("aspectX", 1);// 输出图片X比例
				intent_picture.putExtra("aspectY", 1);// Y
				intent_picture.putExtra("outputX", 150);// X分辨率
				intent_picture.putExtra("outputY", 150);// Y
				startActivityForResult(intent_picture, PHOTO);
				loginView.dismiss();
				break;

			case R.id.btn_cancel:
				loginView.dismiss();// 取消
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends the user to the server on a worker thread. currentUser is replaced only if the call
	 * succeeds. An XmcException is only logged, so the screen keeps showing the edited values
	 * either way.
	 */
	private void updateUser(final User user) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					RemoteCaller.updateUser(user);
					CrazyPosterApplication.getInstance().currentUser = user;
				} catch (XmcException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * The progress dialog is shown on the UI thread before the worker starts. It can't be
	 * cancelled and is dismissed only by the -1 or HANDLER_UPLOAD_IMG branch of MyHandler.
	 */
	private void uploadImg(final String filePath) {
		progressDialog = ProgressDialog.show(this, "设置头像", "请稍候....", true,
				false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				final Message message = new Message();
				// A random 8-character name under upload/android/; this key is what MyHandler
				// turns into the logo URL.
				String key = "upload/android/"
						+ com.rensanex.cpp.cp.ap.utils.StringUtils.getRandomString(8) + ".jpg";
				String url = Configuration.resolve("https://api.app-backend.example/mp/cgiapp!getUpToken0.action");
				// The upload token comes from a blocking HTTP GET, which is why this runs off the
				// main thread.
				String token = HttpUtil.queryStringForGet(url);
				UploadManager uploadManager = new UploadManager();
				uploadManager.put(filePath, key, token,
						new UpCompletionHandler() {
							@Override
							public void complete(String key, ResponseInfo info,
									JSONObject response) {
								// On success the message carries the uploaded key; on failure it
								// carries the text that MyHandler shows.
								if (info.isOK()) {
									message.what = HANDLER_UPLOAD_IMG;
									message.obj = key;
								} else {
									message.what = -1;
									message.obj = "头像上传不成功";
									Toast.makeText(getApplicationContext(),
											"上传失败", Toast.LENGTH_SHORT).show();
								}
								handler.sendMessage(message);
							}
						}, null);
			}
		}).start();
	}

	/**
	 * Only RESULT_OK is handled, so a cancelled camera, gallery or recharge changes nothing. Both
	 * image branches save the picture as a PNG named from Date.toString(), a name that contains
	 * spaces and colons, under .UserDatas/, then upload it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		if (resultCode == RESULT_OK) {
			String path = null;
			String imageNamephoto;
			switch (requestCode) {

			case PHOTO:
				if ((bit != null) && (!bit.isRecycled())) {
					bit.recycle();
				}

				Bitmap photo = BitmapFactory.decodeFile(sdcardTempFile
						.getAbsolutePath()); // 载入一个缩放后的位图
				imageNamephoto = new Date().toString() + ".png";
				String real_path = null;
				real_path = setBitmapToFile(SDUtils.getPackagePath(".UserDatas/"),
						imageNamephoto, photo);
				if (real_path != null)
					uploadImg(real_path); // 上传服务器

				break;

			case CAMERA:

				String sdStatus = Environment.getExternalStorageState();
				// The camera branch stops with a toast when external storage isn't mounted.
				if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					ToastHelper.showToast("SD卡有误",
							Toast.LENGTH_SHORT);
					break;
				}
				if ((bit != null) && bit.isRecycled()) {
					bit.recycle();
				}
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				String imageName = new Date().toString() + ".png";
				path = setBitmapToFile(SDUtils.getPackagePath(".UserDatas/"), imageName,
						bitmap);
				if (path != null)
					uploadImg(path); // 上传服务器
				break;

			default:
				break;
			}

			// Coming back from PayActivity, the balance is reread from the application's
			// currentUserInfo rather than fetched again.
			if (requestCode == REQUESTCODE_FOR_CODE_RECHARGE
					&& resultCode == RESULT_OK) {
				userInfo = CrazyPosterApplication.currentUserInfo;
				textView_balance_jinbi.setText(userInfo.getCoins() + "元");
				textView_balance_jinbi.setText(userInfo.getCoins() + "元");
			}

		}

	}

	/**
	 * Creates the folder if needed and writes the bitmap. A name containing ".png" or ".PNG" is
	 * saved as PNG, where the quality value has no effect; any other name is saved as JPEG at
	 * quality 90. Returns the absolute path, or null on null input or any exception, and callers
	 * skip the upload when they get null.
	 */
	private String setBitmapToFile(String path, String imageName,
			Bitmap bitmap) {
		String real_path = SDUtils.getPackagePath(path);
		try {
			if (real_path != null && imageName != null) {
				File file = new File(real_path.endsWith("/") ? real_path : "/"
						+ real_path);
				if (!file.exists()) {
					file.mkdirs();
				}
				File file1 = new File(real_path, imageName);
				file1.createNewFile();
				FileOutputStream fos = new FileOutputStream(file1);
				if (imageName.contains(".png")
						|| imageName.contains(".PNG"))
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				else
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
				if (null != fos) {
					fos.close();
				}
				return file1.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Refetches user info each time the activity returns to the foreground, so the balance
	 * reflects changes made on other screens.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		getUserInfo();
	}

	/**
	 * Runs on the UI thread because it was created there in onCreate, so it can touch views that
	 * the worker threads can't.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETUSERINFO:
				// A failed fetch leaves obj null, and the balance then keeps its previous text.
				if (msg.obj != null) {
					userInfo = (UserInfo) msg.obj;
					textView_balance_jinbi
							.setText(userInfo.getCoins() + "元");
				}

				break;
			case -1:
				Toast.makeText(LogoutActivity.this,
						msg.obj == null ? "null" : msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case HANDLER_UPLOAD_IMG:
				if (msg.obj != null) {
					String logo = Configuration.DEFAULT_CDN
							+ msg.obj.toString();
					user.setLogo(logo);
					updateUser(user);
					setupLogo();

					ToastHelper.showToast("头像设置成功",
							HANDLER_UPDATE);
					progressDialog.dismiss();
				}
				break;
			case HANDLER_UPDATE:
				coin = userInfo.getCoins();

				textView_balance_jinbi.setText(coin + "金币");

				Toast.makeText(LogoutActivity.this, String.valueOf(msg.obj),
						Toast.LENGTH_SHORT).show();

				break;

			default:
				break;
			}
		}
	}
}
