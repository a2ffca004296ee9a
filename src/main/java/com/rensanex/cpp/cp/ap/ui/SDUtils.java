/*
 * Builds paths under a crazyMovies directory on external storage and returns null when storage is
 * not mounted.
 */
package com.rensanex.cpp.cp.ap.ui;

import android.os.Environment;

public class SDUtils {
	private static final String TAG = SDUtils.class.getName();

	/**
	 * 是否有SD卡
	 * 
	 * @return
	 */
	public static boolean hasSDCard() {
		boolean b = false;
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			b = true;
		}
		return b;
	}

	/**
	 * 获取扩展卡的目录
	 * 
	 * @return
	 */
	public static String getExtPath() {
		String path = null;
		if (hasSDCard()) {
			path = Environment.getExternalStorageDirectory().getPath() + "/crazyMovies";
		}
		return path;
	}

	/**
	 * 扩展卡目录下的路径，没有SD卡时返回null
	 * 
	 * @param path
	 * @return
	 */
	public static String getPackagePath(String path) {
		String packagePath = null;
		String extPath = getExtPath();
		if (extPath != null) {
			// A null path or one without a leading slash gets a slash added: "a.jpg" gives
			// <ext>/crazyMovies/a.jpg, and null gives <ext>/crazyMovies/null.
			packagePath = extPath + ((path == null || !path.startsWith("/")) ? "/" + path : path); 
		}
		return packagePath;
	}
}
