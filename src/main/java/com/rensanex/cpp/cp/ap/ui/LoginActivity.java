/*
 * Drives the login screen with four paths: a phone number plus a one-time code, and Weibo, WeChat
 * and QQ sign-in. Network calls run on short-lived worker threads. These threads write results
 * into activity fields or into the static CrazyPosterApplication.currentUser and currentUserInfo,
 * then post a Message to myHandler, which runs on the main thread and updates the UI. Each social
 * path that reaches the server goes through bindUserByLoginToken, which finds or creates a server
 * account for the provider id held in loginToken. On success the user and a User_status preference
 * of "formal" are persisted and MyScreenActivity is opened.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.UserInfo;
import com.rensanex.cpp.cp.ap.http.DoRemoteResult;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.http.SocialMediaCaller;
import com.rensanex.cpp.cp.ap.utils.Encrypt;
import com.rensanex.cpp.cp.ap.utils.Logger;
import com.rensanex.cpp.cp.ap.utils.PreferencesKeeper;
import com.rensanex.cpp.cp.ap.utils.StringUtils;
import com.rensanex.cpp.cp.ap.wxapi.WeChatAccessToken;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private EditText editText_myuser;
	private EditText editText_code;
	private Button button_huoqu;
	private Button button_login;
	// 手机用户参数
	private com.rensanex.cpp.cp.ap.domain.User phoneTempUser;
	/**
	 * Filled by sendCheckCode's worker thread together with phoneTempUser; both become the
	 * application-wide current user only when the login button is pressed with a matching code.
	 */
	private UserInfo phoneTempUserInfo;
	// 短信验证
	String textContent;
	private TimeCount timeCount;
	/**
	 * Snapshot of the phone field taken when the code is requested, so later edits to the field do
	 * not change the number the worker thread uses.
	 */
	String phoneNumber;
	String checkCodeResult;
	// 第三方登录
	private String loginToken;
	/**
	 * nickName and logo are filled by whichever provider callback ran last and are passed to
	 * RemoteCaller.bindUser alongside loginToken.
	 */
	private String nickName;
	private String logo;
	/**
	 * Created in onCreate on the main thread, so it is bound to the main looper and handleMessage
	 * may touch views; worker threads only post to it.
	 */
	private MyHandler myHandler;
	/**
	 * Message codes sent to myHandler; -1 marks a failure with its text in obj, and a Message left
	 * at its default what of 0 matches no branch and is silently ignored.
	 */
	private static final int MSG_BIND_SUCCESS = 1;
	private static final int MSG_WECHAT_GETUSER_SUCCESS = 2;
	private static final int MSG_SEND_CHECKCODE_SUCCESS = 3;
	// weichat
	private WeChatAccessToken wAccessToken;

	// Qlogin
	private Tencent mTencent;
	/**
	 * Both QQ objects are recreated on each QQ button click.
	 */
	private QQAuth mQQAuth;

	// 获取用户信息接口
	private UsersAPI mUsersAPI;
	// 微博 Web 授权类，提供登陆等功能
	private AuthInfo mAuthInfo;
	// SSO 授权, ALL IN ONE
	private SsoHandler mSsoHandler;
	// 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能
	private Oauth2AccessToken mAccessToken;

	/**
	 * Taken from CrazyPosterApplication.api only when a WeChat authorization request has to be
	 * sent.
	 */
	private IWXAPI api;

	/**
	 * Creates myHandler before wiring the views so every worker thread started from a click has a
	 * handler to post to.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logoin);
		myHandler = new MyHandler();
		setView();
		setBack();
		setTitle("登录注册");
	}

	/**
	 * Analytics page tracking; the page name given to onPageEnd matches the one given to
	 * onPageStart in onResume so the two calls pair up.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Logoin");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Logoin");
		MobclickAgent.onResume(this);
	}

	/**
	 * Wires all four login paths; nothing here touches the network directly, each click starts its
	 * own flow.
	 */
	private void setView() {
		// 手机登录注册
		editText_myuser = (EditText) findViewById(R.id.editText_myuser);
		editText_myuser.addTextChangedListener(watcher);
		editText_myuser.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			// Consumes only key events for Enter; IME actions arrive with a null event and are not
			// consumed, so the system default for them still applies.
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
			}
		});
		editText_code = (EditText) findViewById(R.id.editText_password);
		button_huoqu = (Button) findViewById(R.id.button_huoqu);
		button_login = (Button) findViewById(R.id.button_login);
		button_login.setClickable(false);
		// 手机验证码
		button_huoqu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendCheckCode();
			}
		});
		// 登录
		button_login.setOnClickListener(new View.OnClickListener() {

			// The typed code must equal textContent exactly, since String.equals is
			// case-sensitive. textContent is null until the first code request, so pressing before
			// then always shows the error toast. On a match the user prepared by sendCheckCode
			// becomes current, is saved, and the status becomes "formal".
			@Override
			public void onClick(View arg0) {
				if (textContent != null && textContent.equals(editText_code.getText().toString())) {
					CrazyPosterApplication.currentUser = phoneTempUser;
					CrazyPosterApplication.currentUserInfo = phoneTempUserInfo;
					PreferencesKeeper.writePrefUser(LoginActivity.this, CrazyPosterApplication.currentUser);
					PreferencesKeeper.writePreference(LoginActivity.this, Enums.PreferenceKeys.User_status.toString(),
							Enums.PreferenceType.String, "formal");
					Intent intent = new Intent(LoginActivity.this, MyScreenActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(LoginActivity.this, "验证码不正确", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 微博登录
		findViewById(R.id.imageView_weibo).setOnClickListener(new View.OnClickListener() {
			// A stored token that is still valid skips authorization and goes straight to fetching
			// the profile; otherwise SSO authorization starts, and its result comes back through
			// onActivityResult into AuthListener.
			@Override
			public void onClick(View v) {
				// 从SharedPreferences中读取上次已保存好 AccessToken 等信息，
				// 第一次启动本应用，AccessToken 不可用
				mAccessToken = PreferencesKeeper.readSinaAccessToken(LoginActivity.this);
				if (mAccessToken.isSessionValid()) {
					updateTokenView();
				} else {
					// 创建微博实例
					mAuthInfo = new AuthInfo(LoginActivity.this, "YOUR_WEIBO_APP_KEY", "http://app.example",
							"email,direct_messages_read,direct_messages_write,"
									+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
									+ "follow_app_official_microblog," + "invitation_write");
					mSsoHandler = new SsoHandler(LoginActivity.this, mAuthInfo);
					// 使用 SSO 登录授权
					mSsoHandler.authorizeClientSso(new AuthListener());
				}
			}
		});
		// 微信登录
		findViewById(R.id.imageView_weixin).setOnClickListener(new View.OnClickListener() {

			// The saved token is reused while less than expires_in seconds have passed since
			// last_time; for example expires_in 7200 allows 7,200,000 ms. Otherwise an auth
			// request carrying the session id as state is sent and this activity finishes at once,
			// so the authorization result is not handled here.
			@Override
			public void onClick(View arg0) {
				wAccessToken = PreferencesKeeper.readWeChatAccessToken(LoginActivity.this);
				if ((new Date().getTime() - wAccessToken.getLast_time()) < (wAccessToken.getExpires_in() * 1000)) {
					getWeChatUser();
				} else {
					api = CrazyPosterApplication.api;
					final SendAuth.Req req = new SendAuth.Req(); // 用于向微信终端请求认证
					req.scope = "snsapi_userinfo";
					req.state = CrazyPosterApplication.getInstance().getSessionId();
					api.sendReq(req);
					finish();
				}

			}
		});
		// QQ登录
		findViewById(R.id.imageView_qqlogin).setOnClickListener(new View.OnClickListener() {

			// With no valid QQAuth session the user logs in and the openid comes from the login
			// response; otherwise the openid is read from the existing token. Both branches then
			// fetch the profile through updateUserInfo.
			@Override
			public void onClick(View arg0) {
				mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
				mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", LoginActivity.this);
				if (!mQQAuth.isSessionValid()) {
					IUiListener listener = new BaseUiListener() {
						@Override
						protected void doComplete(JSONObject values) {
							// If openid is missing the exception is only printed and loginToken
							// keeps its previous value.
							try {
								loginToken = values.getString("openid");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							updateUserInfo();
						}
					};
					mTencent.login(LoginActivity.this, "all", listener);
				} else {
					loginToken = mQQAuth.getQQToken().getOpenId();
					updateUserInfo();
				}
			}
		});

	}

	/**
	 * 获取用户信息
	 */
	private void updateUserInfo() {
		// Does nothing unless mTencent reports a valid session. The profile callback takes the
		// nickname and the figureurl_qq_2 avatar, then binds with the qq social type; a parsing
		// error is printed and the flow stops without a toast.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
				}
				@Override
				public void onComplete(final Object response) {
					try {
						JSONObject json = (JSONObject) response;
						nickName = json.getString("nickname");
						logo = json.getString("figureurl_qq_2");
						bindUserByLoginToken(Enums.SocialType.qq.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onCancel() {
				}
			};
			com.tencent.connect.UserInfo mInfo = new com.tencent.connect.UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);

		}

	}

	/**
	 * Runs the profile request on a worker thread because it blocks on the network. A null
	 * response or any JSON error posts -1 with a message. Success fills loginToken, nickName and
	 * logo and posts MSG_WECHAT_GETUSER_SUCCESS, whose handler then starts bindUserByLoginToken
	 * from the main thread.
	 */
	private void getWeChatUser() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message = new Message();
				String userStr = SocialMediaCaller.getWechatUser(wAccessToken.getAccess_token(),
						wAccessToken.getOpenid());
				if (userStr != null) {
					try {
						JSONObject object = new JSONObject(userStr);
						loginToken = object.getString("openid");
						nickName = object.getString("nickname");
						logo = object.getString("headimgurl");
						message.what = MSG_WECHAT_GETUSER_SUCCESS;
					} catch (Exception e) {
						message.what = -1;
						message.obj = e.getMessage();
					}
				} else {
					message.what = -1;
					message.obj = "get wechat user failed!";
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Asks the server whether loginToken already belongs to an account, reading element 0 of the
	 * parsed result as a status and element 1 as the payload. "0" means an account exists: it is
	 * parsed from JSON and made current with its UserInfo. "1" means the id must be bound to an
	 * account first. Any other outcome leaves message.what at 0 and nothing visible happens;
	 * exceptions post -1 with their message.
	 */
	private void bindUserByLoginToken(final String socialType) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message = new Message();
				try {
					String checkResult = RemoteCaller.checkUserByToken(loginToken);
					String[] results = DoRemoteResult.doResult(checkResult);
					if (results != null && results[0].equalsIgnoreCase("0")) {
						Type type = new TypeToken<com.rensanex.cpp.cp.ap.domain.User>() {}.getType();
						com.rensanex.cpp.cp.ap.domain.User user;
						Gson gsonC = new GsonBuilder().create();
						user = gsonC.fromJson(results[1], type);
						CrazyPosterApplication.currentUser = user;
						CrazyPosterApplication.currentUserInfo = RemoteCaller.GetUserInfo(
								CrazyPosterApplication.getInstance().getSessionId(),
								CrazyPosterApplication.currentUser.getUserId());
						message.what = MSG_BIND_SUCCESS;
					}
					// 绑定
					else if (results != null && results[0].equalsIgnoreCase("1")) {
						// When the saved status is "cancelled", a throwaway account is registered
						// and logged in. Its name is 5 random characters followed by the current
						// millisecond count, and its password is 5 random characters, sent as an
						// MD5 hash at login. For any other status the in-memory current user is
						// bound instead; if that is null the flow ends with "bind failed!".
						String userStatus = PreferencesKeeper.getString(LoginActivity.this,
								Enums.PreferenceKeys.User_status.toString(), null);
						com.rensanex.cpp.cp.ap.domain.User user;
						if ("cancelled".equals(userStatus)) {
							String temploginToken = StringUtils.getRandomString(5)
									+ String.valueOf(System.currentTimeMillis());
							String tempPsd = StringUtils.getRandomString(5);
							user = new com.rensanex.cpp.cp.ap.domain.User();
							user.setName(temploginToken);
							user.setPassword(tempPsd);
							String[] value = DoRemoteResult.doResult(RemoteCaller.RegisterUser(user));
							// 注册成功
							if (value != null && value[0].equals("0")) {
								String result = RemoteCaller.Login(temploginToken, Encrypt.toMD5(tempPsd));

								String[] results1 = DoRemoteResult.doResult(result);
								// 登陆成功
								if (results1[0].equalsIgnoreCase("0")) {

									// Replaces the locally built user with the server's copy,
									// passing results1[1] from the login reply as the first
									// argument.
									user = RemoteCaller.GetUser(results1[1], user.getName());
								} else {
									// 登陆不成功
									message.what = -1;
									message.obj = "登陆不成功";
								}
							} else {
								// 注册不成功
								message.what = -1;
								message.obj = "注册不成功";
							}
						} else {
							user = CrazyPosterApplication.currentUser;
						}
						// message.what is still 0 here unless registration or login failed, so
						// this check skips binding after an earlier failure and keeps that
						// failure's message. After a successful bind the local user takes
						// loginToken as its name plus the provider nickname and logo before its
						// UserInfo is fetched.
						if (message.what != -1 && user != null
								&& RemoteCaller.bindUser(user.getUserId(), nickName, loginToken, socialType, logo)) {
							user.setName(loginToken);
							user.setNickName(nickName);
							user.setLogo(logo);
							CrazyPosterApplication.currentUser = user;
							UserInfo userInfo = RemoteCaller.GetUserInfo(CrazyPosterApplication.getInstance()
									.getSessionId(), CrazyPosterApplication.currentUser.getUserId());
							CrazyPosterApplication.currentUserInfo = userInfo;
							message.what = MSG_BIND_SUCCESS;
						} else if (message.what != -1) {
							message.what = -1;
							message.obj = "bind failed!";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = -1;
					message.obj = e.getMessage();
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * The Weibo SSO result reaches AuthListener only if it is forwarded here; mSsoHandler is null
	 * when the stored token was valid and no SSO was started.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写onActivityResult

		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	// 获取新浪微博用户信息
	private void updateTokenView() {
		// Long.parseLong throws NumberFormatException if the token's uid is not numeric; the
		// profile result arrives in mListener.
		mUsersAPI = new UsersAPI(LoginActivity.this, "YOUR_WEIBO_APP_KEY", mAccessToken);
		long uid = Long.parseLong(mAccessToken.getUid());
		mUsersAPI.show(uid, mListener);
	}

	/**
	 * 微博认证授权回调类。 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用
	 * {@link SsoHandler#authorizeCallBack} 后， 该回调才会被执行。 2. 非 SSO
	 * 授权时，当授权结束后，该回调就会被执行。 当授权成功后，请保存该 access_token、expires_in、uid 等信 息到
	 * SharedPreferences 中。
	 */
	class AuthListener implements WeiboAuthListener {
		/**
		 * A valid token is used to fetch the profile and is saved so the next click can skip
		 * authorization; otherwise the failure toast appends the returned code when one is
		 * present.
		 */
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				updateTokenView();
				PreferencesKeeper.writeSinaAccessToken(LoginActivity.this, mAccessToken);
				Toast.makeText(LoginActivity.this, R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT)
						.show();
			} else {
				// 当您注册的应用程序签名不正确时，就会收到 Code，请确保签名正确
				String code = values.getString("code");
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}
		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this, R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
		}
		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(LoginActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 微博 OpenAPI 回调接口。
	 */
	private RequestListener mListener = new RequestListener() {
		// An empty response is ignored silently. A parsed user supplies idstr, screen_name and
		// profile_image_url, and the bind runs with the weibo social type; an unparseable response
		// is shown raw in a toast.
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				Log.i("WeiboAuth", response);
				// 调用 User#parse 将JSON串解析成User对象
				User user = User.parse(response);
				if (user != null) {
					loginToken = user.idstr;
					nickName = user.screen_name;
					logo = user.profile_image_url;
					bindUserByLoginToken(Enums.SocialType.weibo.toString());
				} else {
					Toast.makeText(LoginActivity.this, response, Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Toast.makeText(LoginActivity.this, info.toString(), Toast.LENGTH_LONG).show();
		}
	};

	// 发送验证码
	private void sendCheckCode() {
		// The 60-second countdown starts before the request, so the button stays locked even if
		// the request fails. A server reply of "1" (first login) needs an account created or
		// updated first, while "0" returns the existing user directly.
		timeCount = new TimeCount(60000, 1000);
		timeCount.start();
		textContent = StringUtils.getRandomStrIgnoreCase(4);
		phoneNumber = editText_myuser.getText().toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					checkCodeResult = RemoteCaller.checkCode(phoneNumber, textContent);
					String[] results = DoRemoteResult.doResult(checkCodeResult);
					// 首次登陆
					if (results != null && results[0].equalsIgnoreCase("1")) {
						// A "cancelled" status registers a new account named by the phone number,
						// with nickname "a" plus a yyyyMMddHHmmss timestamp and a random
						// 5-character password. "temp" renames the current temporary user to the
						// phone number. Any other status leaves value null, which is reported as a
						// registration failure.
						String userStatus = PreferencesKeeper.getString(LoginActivity.this,
								Enums.PreferenceKeys.User_status.toString(), null);
						String[] value = null;
						if ("cancelled".equals(userStatus)) {
							com.rensanex.cpp.cp.ap.domain.User user = new com.rensanex.cpp.cp.ap.domain.User();
							user.setName(phoneNumber);
							user.setContact(phoneNumber);
							Calendar rightNow = Calendar.getInstance();
							SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
							String timeStamp = fmt.format(rightNow.getTime());
							user.setNickName("a" + timeStamp);
							user.setPassword(StringUtils.getRandomString(5));
							value = DoRemoteResult.doResult(RemoteCaller.RegisterUser(user));

						} else if ("temp".equals(userStatus)) {
							com.rensanex.cpp.cp.ap.domain.User user = CrazyPosterApplication.currentUser;
							user.setName(phoneNumber);
							user.setContact(phoneNumber);
							value = DoRemoteResult.doResult(RemoteCaller.updateUser(user));
						}
						if (value != null && value[0].equals("0")) {
							// After registration or update the same code is sent again, and this
							// time a "0" reply with user JSON is expected; this second request is
							// what fills phoneTempUser for a new number.
							checkCodeResult = RemoteCaller.checkCode(phoneNumber, textContent);
							String[] result2 = DoRemoteResult.doResult(checkCodeResult);
							if (result2 != null && result2[0].equalsIgnoreCase("0")) {
								Type type = new TypeToken<com.rensanex.cpp.cp.ap.domain.User>() {}.getType();
								GsonBuilder gsonb = new GsonBuilder();
								Gson gsonC = gsonb.create();
								phoneTempUser = gsonC.fromJson(result2[1], type);
								phoneTempUserInfo = RemoteCaller.GetUserInfo(
										CrazyPosterApplication.getInstance().getSessionId(),
										phoneTempUser.getUserId());
								message.what = MSG_SEND_CHECKCODE_SUCCESS;
							} else {
								message.what = -1;
								message.obj = "验证码获取失败";
							}
						} else {
							message.what = -1;
							message.obj = "手机号码注册失败";
						}
					} else if (results != null && results[0].equalsIgnoreCase("0")) {
						Type type = new TypeToken<com.rensanex.cpp.cp.ap.domain.User>() {}.getType();
						GsonBuilder gsonb = new GsonBuilder();
						Gson gsonC = gsonb.create();
						phoneTempUser = gsonC.fromJson(results[1], type);
						phoneTempUserInfo = RemoteCaller.GetUserInfo(CrazyPosterApplication.getInstance()
								.getSessionId(), phoneTempUser.getUserId());
						message.what = MSG_SEND_CHECKCODE_SUCCESS;

					} else {
						message.what = -1;
						message.obj = "验证码获取失败";
					}
				} catch (Exception e) {
					message.what = -1;
					message.obj = e.getMessage();
				}
				myHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Runs on the main thread. Bind success saves currentUser, marks the status "formal" and opens
	 * MyScreenActivity. The WeChat message continues into binding, and code-sent success enables
	 * the login button. -1 shows obj as a toast, or "null" when obj is null.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == MSG_BIND_SUCCESS) {
					PreferencesKeeper.writePrefUser(LoginActivity.this, CrazyPosterApplication.currentUser);
					PreferencesKeeper.writePreference(LoginActivity.this, Enums.PreferenceKeys.User_status.toString(),
							Enums.PreferenceType.String, "formal");
					Log.i("CrazyMovies", "Bind Success --  Current userInfo:"
							+ Logger.getJsonStringByEntity(CrazyPosterApplication.currentUserInfo));
					Intent intent = new Intent(LoginActivity.this, MyScreenActivity.class);
					startActivity(intent);
					finish();
				} else if (msg.what == MSG_WECHAT_GETUSER_SUCCESS) {
					bindUserByLoginToken(Enums.SocialType.weixin.toString());
				} else if (msg.what == MSG_SEND_CHECKCODE_SUCCESS) {
					button_login.setClickable(true);
					Toast.makeText(LoginActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				} else if (msg.what == -1) {
					Toast.makeText(LoginActivity.this, msg.obj == null ? "null" : msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when the resolved directory or the name is null, or when writing fails. Creates
	 * the directory if needed and picks PNG when the name contains ".png" or ".PNG", otherwise
	 * JPEG, both at quality 90. On success returns the file's absolute path.
	 */
	private String setBitmapToFile(String path, String imageName, Bitmap bitmap) {
		String real_path = SDUtils.getPackagePath(path);
		try {
			if ((real_path == null) || (imageName == null)) {
				return null;
			}
			File file = new File(real_path.endsWith("/") ? real_path : "/" + real_path);
			if (!file.exists()) {
				file.mkdirs();
			}
			File file_image = new File(real_path, imageName);
			file_image.createNewFile();
			FileOutputStream fos;
			fos = new FileOutputStream(file_image);
			if (imageName.contains(".png") || imageName.contains(".PNG"))
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			else
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			if (fos != null) {
				fos.close();
			}
			return file_image.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Blocks on the network while downloading. Returns null for a null URL, for any exception
	 * while opening or reading the stream, or for data BitmapFactory cannot decode.
	 */
	public static Bitmap loadImageFromUrl(String url) {
		Bitmap data = null;
		if (null == url) {
			return data;
		}
		URL c_url;
		try {
			c_url = new URL(url);
			InputStream inputStream = c_url.openStream();
			data = BitmapFactory.decodeStream(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Locks the code button while counting down and unlocks it with a resend label when done.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			button_huoqu.setText("重新发送");
			button_huoqu.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			button_huoqu.setClickable(false);
			// Whole seconds left, padded to two digits: 8500 ms gives 8, shown as "08", and 59999
			// gives 59; the % 60 leaves values unchanged within the 60-second run started here.
			long seconds = (millisUntilFinished / 1000) % 60;
			String s;
			if (seconds >= 10) {
				s = String.valueOf(seconds);
			} else {
				s = "0" + String.valueOf(seconds);
			}
			button_huoqu.setText("(" + s + "秒)后重新获取");
		}
	}

	/**
	 * Casts every successful response to JSONObject and hands it to doComplete, which does nothing
	 * unless overridden, as the QQ login listener does; errors and cancellation show a toast.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}
		protected void doComplete(JSONObject values) {
		}
		@Override
		public void onError(UiError e) {
			Toast.makeText(LoginActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this, "取消授权", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The code button is shown only once the phone field holds more than 10 characters, such as an
	 * 11-digit number; at 10 or fewer it is hidden.
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		@Override
		public void afterTextChanged(Editable s) {
			if (editText_myuser.getText().toString().length() > 10) {
				button_huoqu.setVisibility(View.VISIBLE);
			} else {
				button_huoqu.setVisibility(View.GONE);
			}
		}

	};
}
