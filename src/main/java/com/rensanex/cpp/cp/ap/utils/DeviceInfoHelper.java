/*
 * Answers questions about the device: network type, phone number, screen size and density, app
 * version and free internal storage. Instance methods read through the application Context
 * captured when the helper is created, while the two static ones need nothing from an instance.
 */
package com.rensanex.cpp.cp.ap.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;

/**
 * 设备信息（网络、屏幕、版本、存储），用应用的 Context。
 */
public class DeviceInfoHelper {

	/**
	 * The application instance is read when the helper is constructed, so it must exist by then.
	 */
	private Context context = CrazyPosterApplication.getInstance();

	public Enums.NetStatus getNetStatus() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No ConnectivityManager, no active network, or one not yet connected all count as
		// Disable.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return Enums.NetStatus.Disable;
		}
		// Every connected type other than Wi-Fi is reported as MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? Enums.NetStatus.WIFI : Enums.NetStatus.MOBILE;
	}

	/** 本机号码；读不到时为 "" */
	public String getPhoneNumberString() {
		try {
			// Any exception here, such as a missing phone permission, falls to the catch and
			// yields "".
			String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			return number == null ? "" : number;
		} catch (Exception e) {
			return "";
		}
	}

	public int getWindowWidth() {
		return metrics().widthPixels;
	}

	public int getWindowHeight() {
		return metrics().heightPixels;
	}

	public int dip2px(int dip) {
		// Adding 0.5 rounds to nearest, e.g. 3 dip at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dip * metrics().density + 0.5f);
	}

	private DisplayMetrics metrics() {
		return context.getResources().getDisplayMetrics();
	}

	/** {versionCode, versionName}；读不到时为 {"0", ""} */
	public static String[] getAppVersionName(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Index 0 is the version code as text and index 1 the version name.
			return new String[] { String.valueOf(pi.versionCode), pi.versionName };
		} catch (Exception e) {
			return new String[] { "0", "" };
		}
	}

	/** 内部存储的可用字节数 */
	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Both values are long, so the product does not overflow on large storage.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
