/*
 * Holds process-wide state. onCreate opens the writable database, creates the image downloader,
 * registers the IWXAPI handle, gets the TicketAPI and reads the network status, all into static
 * fields that other code reads directly. The seat-selection fields and the session live on the
 * instance, reached through getInstance(), which returns null until onCreate has run. The activity
 * list is filled by addActivity, pruned on destroy and when finishing, and emptied by exit.
 */
package com.rensanex.cpp.cp.ap.ap;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.rensanex.cpp.cp.ap.dao.DatabaseHelper;
import com.rensanex.cpp.cp.ap.domain.App;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.domain.News;
import com.rensanex.cpp.cp.ap.domain.User;
import com.rensanex.cpp.cp.ap.domain.UserInfo;
import com.rensanex.cpp.cp.ap.http.TicketAPI;
import com.rensanex.cpp.cp.ap.utils.DeviceInfoHelper;
import com.rensanex.cpp.cp.ap.utils.ImageDownloader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用：会话、当前用户与影片、网络与游戏状态、数据库、图片下载、微信与票务接口、选座流程的数据，
 * 以及带底部导航的界面列表。
 */
public class CrazyPosterApplication extends Application {

	public static final String TAG = "app";
	private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

	private static CrazyPosterApplication instance;
	/**
	 * Stays Disable until onCreate reads the device status; setNetStatus replaces it afterwards.
	 */
	private static Enums.NetStatus netStatus = Enums.NetStatus.Disable;

	public static SQLiteDatabase db;
	public static ImageDownloader imageDownloader;
	public static IWXAPI api;
	public static TicketAPI _api;
	public static Enums.SeatOnLineType seatonline_type = Enums.SeatOnLineType.KouTicket;

	/**
	 * A fresh User, so until setUserId is called its id reads -1.
	 */
	public static User currentUser = new User();
	public static UserInfo currentUserInfo;
	public static News currentNews;
	public static App app;
	public static float coinRate;
	public static String MoponAppKey;
	public static String maizuoToken;
	public static String cityId;
	public static String cityName;
	public static String addrLoc;

	// 选座流程
	public double latitude;
	public double longitude;
	public String CinemaNo;
	public String cinemaName;
	public String FilmNo;
	public String filmName;
	public String SeqNo;
	public String HallNo;
	public String OrderNo;

	private String sessionId;
	private Enums.GameState currentGamestate = Enums.GameState.online;
	/**
	 * Changed by addActivity, the destroy callback, getActivities and exit; getActivities returns
	 * this same list, not a copy.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	public static CrazyPosterApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so code reached from the rest of onCreate can already use getInstance().
		instance = this;
		db = new DatabaseHelper(this).getWritableDatabase();
		imageDownloader = new ImageDownloader();
		api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false);
		api.registerApp(WECHAT_APP_ID);
		_api = TicketAPI.getAPI();
		netStatus = new DeviceInfoHelper().getNetStatus();
		// 界面销毁后移出列表，BaseActivity 按列表大小决定是否提示退出
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		});
	}

	public static Enums.NetStatus getNetStatus() {
		return netStatus;
	}

	public static void setNetStatus(Enums.NetStatus status) {
		netStatus = status;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/** 登录后调用；没有要随会话刷新的本地数据 */
	public void initialzeUpdateData() {
	}

	public Enums.GameState getCurrentGamestate() {
		return currentGamestate;
	}

	public void setCurrentGamestate(Enums.GameState state) {
		currentGamestate = state;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** 尚未关闭的界面 */
	public List<Activity> getActivities() {
		// Walks backwards so that removing index i does not shift entries still to be checked;
		// with three entries, removing index 2 leaves 0 and 1 in place.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isFinishing()) {
				activities.remove(i);
			}
		}
		return activities;
	}

	/** 关闭全部界面 */
	public void exit() {
		// Iterates a copy so that removals from activities during the loop cannot break the
		// iteration; clear then drops whatever is left.
		for (Activity a : new ArrayList<Activity>(activities)) {
			a.finish();
		}
		activities.clear();
	}
}
