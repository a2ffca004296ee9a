/*
 * Runs the app's startup chain behind a splash screen: a network check, then app info, the column
 * list, login (or registering a temporary account and logging in with it), a version check, splash
 * ads, and finally the next screen. Each remote step runs on its own background thread and ends by
 * posting a MSG_ code to SplashHandler, whose handleMessage runs on the main thread and starts the
 * next step, so the order of steps is kept only by which message each thread posts. The threads
 * and the handler share the app field, the db handle and static fields on CrazyPosterApplication
 * such as currentUser, coinRate and the session id. MSG_EXCEPTION and the app-info error show a
 * toast and finish the activity, while a column error still goes on to login.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.R;
import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.dao.ColumnDao;
import com.rensanex.cpp.cp.ap.dao.NewsDao;
import com.rensanex.cpp.cp.ap.domain.App;
import com.rensanex.cpp.cp.ap.domain.Column;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.NewsListForPager;
import com.rensanex.cpp.cp.ap.domain.Pager;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.domain.UserInfo;
import com.rensanex.cpp.cp.ap.domain.XmcException;
import com.rensanex.cpp.cp.ap.http.DoRemoteResult;
import com.rensanex.cpp.cp.ap.http.RemoteCaller;
import com.rensanex.cpp.cp.ap.http.TicketAPI;
import com.rensanex.cpp.cp.ap.utils.DeviceInfoHelper;
import com.rensanex.cpp.cp.ap.utils.Encrypt;
import com.rensanex.cpp.cp.ap.utils.FileDownoladHelper;
import com.rensanex.cpp.cp.ap.utils.Format;
import com.rensanex.cpp.cp.ap.utils.Logger;
import com.rensanex.cpp.cp.ap.utils.PreferencesKeeper;
import com.rensanex.cpp.cp.ap.utils.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 闪屏
 *
 */
public class WelcomeActivity extends Activity {
	/**
	 * Codes exchanged between the worker threads and SplashHandler; MSG_CREATEDB_FINISH is posted
	 * once the network is found usable, and no database is created in this class.
	 */
	private static final int MSG_EXCEPTION = -100;
	private static final int MSG_CREATEDB_FINISH = +0X01;
	private static final int MSG_CREATEDB_ERROR = +0X02;
	private static final int MSG_GETAPPINFO_FINISH = +0X03;
	private static final int MSG_GETAPPINFO_ERROR = +0X04;
	private static final int MSG_GETCOLUMNS_ERROR = +0X05;
	private static final int MSG_GETCOLUMNS_FINISH = +0X06;
	private static final int MSG_NETWORK_NONE = +0X07;
	private static final int MSG_LOGIN_FAILD = +0X08;
	private static final int MSG_LOGIN_SUCCESS = +0X09;
	private static final int MSG_REGISTER_SUCCESS = +0X0A;
	private static final int MSG_REGISTER_FAIL = +0X0B;
	private static final int MSG_GETADV_SUCCESS = +0X0C;
	private static final int MSG_GETADV_FAILED = +0X0D;
	private static final int MSG_GETUSER_SUCCESS = +0X0E;

	/**
	 * Set from the "push" intent extra; when true the version check is skipped and neither success
	 * path starts another activity, so the splash only closes.
	 */
	private Boolean push = false;// 推送

	/**
	 * Shared database taken from CrazyPosterApplication; the DAOs in getAdv and getColums write
	 * into it from background threads.
	 */
	SQLiteDatabase db;
	private DeviceInfoHelper deviceInfoHelper;// 设备助手

	/**
	 * Written by the getAppInfo worker thread and read later on the main thread by the
	 * MSG_LOGIN_SUCCESS case and by the update dialog.
	 */
	private App app;

	// Handler:跳转到不同界面
	private SplashHandler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_welcome);

		initialize(); // 加载资源
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Welcome");
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Welcome");
		MobclickAgent.onResume(this);
	}

	/**
	 * 加载资源
	 */
	private void initialize() {
		push = getIntent().getBooleanExtra("push", false);

		// Created without a Looper argument on the main thread, so every message from the workers
		// is handled on the UI thread.
		mHandler = new SplashHandler();

		deviceInfoHelper = new DeviceInfoHelper();

		db = CrazyPosterApplication.db;
		// Without the application's database nothing in the chain can run, so the activity closes
		// and the return keeps any message from being posted.
		if (db == null) {
			Toast.makeText(this, "数据库创建错误", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}

		CrazyPosterApplication.setNetStatus(deviceInfoHelper.getNetStatus());

		if (CrazyPosterApplication.getNetStatus() != Enums.NetStatus.Disable) {
			// Queued rather than called directly, so the chain starts only after onCreate has
			// returned.
			mHandler.sendEmptyMessage(MSG_CREATEDB_FINISH);// 创建数据库
		} else {
			ToastHelper.showToast("网络不可用", Toast.LENGTH_SHORT);

			Message msg = new Message();
			msg.what = MSG_NETWORK_NONE;
			// The 2000 ms delay lets the "network unavailable" toast show before MSG_NETWORK_NONE
			// finishes the activity.
			mHandler.sendMessageDelayed(msg, 2000);
		}
	}

	/**
	 * 背景登录线程
	 */
	private void login() {
		// Posts exactly one message from its single send at the end: MSG_LOGIN_FAILD when no
		// credentials are stored, MSG_EXCEPTION when anything throws, otherwise MSG_LOGIN_SUCCESS.
		new Thread() {
			public void run() {
				Message msg = new Message();

				try {
					CrazyPosterApplication.coinRate = RemoteCaller.getCoinRate();

					// Credentials here are the ones createTempUser saved with writePrefUser after
					// a successful registration.
					User user = PreferencesKeeper.readPrefUser(WelcomeActivity.this);
					String loginToken = user.getName();
					String password = user.getPassword();

					if (StringUtils.isEmpty(loginToken) || StringUtils.isEmpty(password)) {
						msg.what = MSG_LOGIN_FAILD;
					} else {
						// The stored password is hashed with Encrypt.toMD5 before it is sent.
						String result = RemoteCaller.Login(loginToken, Encrypt.toMD5(password));
						String[] results = DoRemoteResult.doResult(result);
						// doResult yields the status in [0] and the payload in [1]; on status "0"
						// the payload is the session id used by the calls below.
						if (results[0].equalsIgnoreCase("0")) {
							// 登录成功
							CrazyPosterApplication.getInstance().setSessionId(Format.replaceBlank((results[1])));
							CrazyPosterApplication.getInstance().initialzeUpdateData();

							user = RemoteCaller.GetUser(results[1], user.getName());
							// Fallback nickname is "a" followed by the 14 digits of the current
							// time in yyyyMMddHHmmss form.
							if (StringUtils.isEmpty(user.getNickName())) {
								Calendar rightNow = Calendar.getInstance();
								SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
								String timeStamp = fmt.format(rightNow.getTime());
								user.setNickName("a" + timeStamp);
							}
							if (StringUtils.isEmpty(user.getContact())) {
								DeviceInfoHelper dev = new DeviceInfoHelper();
								user.setContact(dev.getPhoneNumberString());
							}

							// currentUserInfo is replaced only when the server returns a value, so
							// a null keeps the earlier one.
							UserInfo userInfo = RemoteCaller.GetUserInfo(results[1], user.getUserId());
							if (userInfo != null) {
								CrazyPosterApplication.currentUserInfo = userInfo;
							}
						} else {
							// 账号封号
							PreferencesKeeper.writePreference(WelcomeActivity.this,Enums.PreferenceKeys.User_status.toString(), Enums.PreferenceType.String, "cancelled");
						}

						// Reached after either status: the user (the server copy after success,
						// the stored one otherwise) becomes current and MSG_LOGIN_SUCCESS is
						// posted in both cases, while a non-"0" status only records User_status as
						// "cancelled".
						CrazyPosterApplication.currentUser = user;
						msg.what = MSG_LOGIN_SUCCESS;
					}
				} catch (Exception e) {
					e.printStackTrace();

					msg.obj = e == null ? "null exception" : e.getMessage();
					msg.what = MSG_EXCEPTION;
				}

				mHandler.sendMessage(msg);
			};
		}.start();

	}

	/**
	 * 后台注册消费者
	 */
	private void createTempUser() {
		// Registers a random account and saves it to preferences, so the login() that
		// MSG_REGISTER_SUCCESS triggers now finds stored credentials instead of looping back to
		// registration.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();

				// 生成随机的用户名和密码，如果登录验证失败，则创建一个临时用户。
				String temploginToken = com.rensanex.cpp.cp.ap.utils.StringUtils.getRandomString(5) + String.valueOf(System.currentTimeMillis());
				// Name is five random characters followed by the current time in milliseconds,
				// which keeps successive registrations distinct.
				String tempPsd = com.rensanex.cpp.cp.ap.utils.StringUtils.getRandomString(5);

				// 创建用户
				User user = new User();
				user.setName(temploginToken);
				user.setPassword(tempPsd);
				user.setPhoneId(Build.SERIAL);

				Calendar rightNow = Calendar.getInstance();
				SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
				String timeStamp = fmt.format(rightNow.getTime());
				user.setNickName("a" + timeStamp);

				try {
					String result = RemoteCaller.RegisterUser(user);
					String[] value = DoRemoteResult.doResult(result);

					if (value[0].equals("0")) {
						// 如果注册成功
						PreferencesKeeper.writePrefUser(WelcomeActivity.this, user);

						CrazyPosterApplication.currentUser = user;

						msg.what = MSG_REGISTER_SUCCESS;
					} else {
						// On a non-"0" status the server's message is shown through the
						// MSG_EXCEPTION toast before the activity closes.
						msg.obj = value[1];
						msg.what = MSG_EXCEPTION;
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = e.getMessage();
					msg.what = MSG_EXCEPTION;

				}

				mHandler.sendMessage(msg);
			}
		}).start();
	}

	private class SplashHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				case MSG_NETWORK_NONE:
					ToastHelper.showToast("请连接网络", Toast.LENGTH_SHORT);
					WelcomeActivity.this.finish();
					break;

				// Starts two independent workers; only getAppInfo continues the chain, since
				// getKouKeys posts no message and nothing waits for it.
				case MSG_CREATEDB_FINISH:
					CrazyPosterApplication.getInstance().setCurrentGamestate(Enums.GameState.online);
					getAppInfo();
					getKouKeys();
					break;

				case MSG_CREATEDB_ERROR:
					ToastHelper.showToast("database error", Toast.LENGTH_SHORT);

					WelcomeActivity.this.finish();
					break;

				case MSG_GETAPPINFO_FINISH:
					// 获取应用信息成功
					getColums();
					break;

				case MSG_GETAPPINFO_ERROR:
					// 获取应用信息失败
					Toast.makeText(WelcomeActivity.this, "应用信息获取失败", Toast.LENGTH_SHORT).show();
					WelcomeActivity.this.finish();
					break;

				// Both column outcomes fall through to login, so a failed column fetch does not
				// stop startup.
				case MSG_GETCOLUMNS_ERROR:
				case MSG_GETCOLUMNS_FINISH:
					login();
					break;

				case MSG_LOGIN_FAILD:
					createTempUser();
					break;
				case MSG_LOGIN_SUCCESS:
					// 首选检测版本，检查用户是否使用的是最新的版本。
					final String currVersion = DeviceInfoHelper.getAppVersionName(WelcomeActivity.this)[0];

					// The first element of the version-name array and the server's latest version
					// are both parsed as integers, e.g. current "12" against latest "13" shows the
					// dialog, so both must be plain digit strings.
					if (!push && app != null && Integer.parseInt(currVersion) < Integer.parseInt(app.getAppLatestVersion())) {
						showUpdateDialog();
					} else {
						getAdv();// 获取开屏广告
					}

					break;
				// Login runs again, now with the credentials createTempUser just stored.
				case MSG_REGISTER_SUCCESS:
					// 注册 
					login();
					break;
				case MSG_REGISTER_FAIL:
					ToastHelper.showToast("服务器升级维护中，请稍候再试", Toast.LENGTH_SHORT);

					WelcomeActivity.this.finish();
					break;

				case MSG_EXCEPTION:// 异常退出
					Toast.makeText(WelcomeActivity.this, msg.obj == null ? "未知错误" : msg.obj.toString(), Toast.LENGTH_SHORT).show();
					WelcomeActivity.this.finish();
					break;
				// Without ads: on first launch the guide ViewPageActivity opens with "to" = 2,
				// otherwise MainActivity.
				case MSG_GETADV_FAILED: {
					Intent mIntent;
					if (PreferencesKeeper.getBoolean(WelcomeActivity.this, Enums.PreferenceKeys.First_Setup.toString(), true)) {
						mIntent = new Intent(WelcomeActivity.this, ViewPageActivity.class);
						mIntent.putExtra("to", 2);

						// Clearing First_Setup makes later launches skip the guide; the user is
						// marked "temp".
						PreferencesKeeper.writePreference(WelcomeActivity.this, Enums.PreferenceKeys.First_Setup.toString(), Enums.PreferenceType.Boolean, "false");
						PreferencesKeeper.writePreference(WelcomeActivity.this, Enums.PreferenceKeys.User_status.toString(), Enums.PreferenceType.String, "temp");


					} else {
						mIntent = new Intent(WelcomeActivity.this, MainActivity.class);
					}
					if (!push) {
						startActivity(mIntent);
					}
					WelcomeActivity.this.finish();
					break;
				}

				// With ads: on first launch the guide opens with "to" = 1, otherwise
				// AdvertisementActivity shows the stored ads.
				case MSG_GETADV_SUCCESS: {
					Intent mIntent;
					if (PreferencesKeeper.getBoolean(WelcomeActivity.this, Enums.PreferenceKeys.First_Setup.toString(), true)) {

						mIntent = new Intent(WelcomeActivity.this, ViewPageActivity.class);
						mIntent.putExtra("to", 1);

						PreferencesKeeper.writePreference(WelcomeActivity.this, Enums.PreferenceKeys.First_Setup.toString(), Enums.PreferenceType.Boolean, "false");
						PreferencesKeeper.writePreference(WelcomeActivity.this, Enums.PreferenceKeys.User_status.toString(), Enums.PreferenceType.String, "temp");

					
					} else {
						mIntent = new Intent(WelcomeActivity.this, AdvertisementActivity.class);
					}
					if (!push) {
						startActivity(mIntent);
					}
					WelcomeActivity.this.finish();
					break;
				}

				case MSG_GETUSER_SUCCESS:
					login();
					break;
				}
			} catch (Exception e) {
				// Any exception while handling a message is only printed, and no further message
				// is posted.
				e.printStackTrace();
			}
		}

		/**
		 * 提示升级
		 */
		protected void showUpdateDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
			builder.setTitle("升级提示");
			// Shows the column and dictionary versions from app, one per line.
			builder.setMessage("发现新版本：" + app.getColumnVersion() + "\n" + app.getDictionaryVersion());
			builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					downLoadApk();
				}
			});
			builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Declining resumes the chain at the ad fetch, the same step a current version
					// goes to.
					getAdv();// 获取广告
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}

		/**
		 * 下载apk
		 */
		protected void downLoadApk() {
			final ProgressDialog pd; // 进度条对话框
			pd = new ProgressDialog(WelcomeActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在下载更新");
			pd.show();
			// The download and installation run off the main thread; the progress dialog is handed
			// to FileDownoladHelper.getAPKFromServer.
			new Thread() {
				@Override
				public void run() {
					try {
						File file = FileDownoladHelper.getAPKFromServer(app.getUpdateUrl(), pd);
						// Waits 3 s after the download before handing the file to the installer.
						sleep(3000);
						installApk(file);
						pd.dismiss(); // 结束掉进度条对话框
					} catch (Exception e) {
						Logger.e(e);
						Log.e(CrazyPosterApplication.TAG, String.valueOf(e.getMessage()));
						pd.dismiss();
						// A download failure reuses MSG_GETAPPINFO_ERROR, which shows a toast and
						// closes the splash.
						mHandler.sendEmptyMessage(MSG_GETAPPINFO_ERROR);
					}
				}

			}.start();
		}

		/**
		 * 安装apk
		 * 
		 * @param file
		 *            安装文件的 File
		 */
		protected void installApk(File file) {
			Intent intent = new Intent();
			// 执行动作
			intent.setAction(Intent.ACTION_VIEW);
			// 执行的数据类型
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			startActivity(intent);
		}
		
		/**
		 * Fetches a payload, takes its first "---" part, and when that splits on "*" into exactly
		 * two pieces, decrypts the second piece using characters 2 to 11 of the first
		 * (substring(2, 12), ten characters).
		 */
		private void getKouKeys() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String ret = RemoteCaller.getKouInfo();
						String[] results = DoRemoteResult.doResult(ret);
						if (results[0].equalsIgnoreCase("0")) {
							String md5key = null;

							String[] temp = results[1].split("---");
							if (temp != null && temp.length > 0) {
								String[] md5Keys = temp[0].split("\\*");
								if (md5Keys != null && md5Keys.length == 2) {
									md5key = Encrypt.ebotongDecrypto(md5Keys[1], md5Keys[0].substring(2, 12));
								}
							}
							
							// The result is always stored here, even when null, but TicketAPI is
							// rebuilt only with a non-null key, keeping the old server, channel id
							// and DES key.
							CrazyPosterApplication.MoponAppKey = md5key;
							if (md5key != null)
								CrazyPosterApplication._api = new TicketAPI(CrazyPosterApplication._api.server(),
										CrazyPosterApplication._api.channelId(), md5key, CrazyPosterApplication._api.desKey(), false);
						}
					} catch (XmcException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		/*
		 * 获取广告
		 */
		private void getAdv() {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Fetches 10 items from page 1.
					Pager page = new Pager(10, 1);
					ColumnDao columnDao = new ColumnDao(WelcomeActivity.this, db);
					// The advertisement column comes from the local table that getColums filled;
					// with no such row the fetch is skipped and the result counts as a failure.
					Column col = columnDao.getColumn(Enums.ColumnType.Advertisement.getValue());
					List<News> newslist_adv = null;
					if (col != null) {
						NewsListForPager newslistforpager;
						try {
							newslistforpager = RemoteCaller.GetNews(col.getColId(), Enums.OrderType.releasetime.getValue(), page);
							NewsDao newsdao = new NewsDao(WelcomeActivity.this, db);
							if (newslistforpager != null) {

								// Old ads for the column are deleted whenever the server answers,
								// even if its list turns out null.
								newsdao.deleteNewsByColId(col.getColId());
								newslist_adv = newslistforpager.getNewslist();
								if (newslist_adv != null) {
									Logger.d("news_adv_size" + newslist_adv.size());	
									for (int i = 0; i < newslist_adv.size(); i++) {
										News news = newslist_adv.get(i);
										newsdao.addNews(news);
										// Logo downloads run on this thread, so the success
										// message is posted only after every ad's images are
										// fetched.
										FileDownoladHelper.DownloadBaseData(news.getLargeLogo());
										FileDownoladHelper.DownloadBaseData(news.getMiddleLogo());
									}
								}
							}
						} catch (XmcException e) {
							e.printStackTrace();
						}
					}
					// Success requires at least one ad; an empty list, a missing column or an
					// XmcException all post MSG_GETADV_FAILED.
					if (newslist_adv != null && newslist_adv.size() > 0) {
						mHandler.sendEmptyMessage(MSG_GETADV_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(MSG_GETADV_FAILED);
					}
							
				}
			}).start();
		}

		/**
		 * 获取栏目列表
		 */
		private void getColums() {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Refreshes the coin rate; login() fetches it again.
						CrazyPosterApplication.coinRate = RemoteCaller.getCoinRate();

						List<Column> cols = RemoteCaller.GetColumns();
						if (cols != null) {
							Logger.d("cols.size=" + cols.size());

							ColumnDao colDao = new ColumnDao(WelcomeActivity.this, db);
							// Local columns are replaced only when the server returns a list; a
							// null list leaves the old rows in place.
							colDao.deleteAllColumns();

							for (int i = 0; i < cols.size(); i++) {
								colDao.addColumn(cols.get(i));
							}
						}

						mHandler.sendEmptyMessage(MSG_GETCOLUMNS_FINISH);
					} catch (Exception e) {
						Logger.e(e);
						Log.e(CrazyPosterApplication.TAG, String.valueOf(e.getMessage()));

						mHandler.sendEmptyMessage(MSG_GETCOLUMNS_ERROR);
					}
				}
			}).start();
		}

		/**
		 * 获取App信息，成功后继续获取栏目列表
		 */
		private void getAppInfo() {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Stored both on this activity and on the application; a null result posts
						// the error and the splash closes.
						app = RemoteCaller.getAppInfo();

						CrazyPosterApplication.app = app;

						if (app != null) {
							Logger.d("AppId=" + app.getAppId());

							mHandler.sendEmptyMessage(MSG_GETAPPINFO_FINISH);

						} else {
							mHandler.sendEmptyMessage(MSG_GETAPPINFO_ERROR);
						}
					} catch (Exception e) {
						Logger.e(e);
						Log.e(CrazyPosterApplication.TAG, String.valueOf(e.getMessage()));

						mHandler.sendEmptyMessage(MSG_GETAPPINFO_ERROR);
					}
				}
			}).start();
		}
	}

}
