/*
 * Returns the text of a cached response file for a URL, but only while a user is set and the
 * file's age is within the timeout picked by the cache model. The four timeouts are in
 * milliseconds: five minutes, two hours, one day and one week.
 */
package com.rensanex.cpp.cp.ap.utils;

import android.util.Log;

import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;

import java.io.File;

public class ConfigCacheUtil {

	private static final String TAG = ConfigCacheUtil.class.getName();

	public static final int CONFIG_CACHE_SHORT_TIMEOUT = 1000 * 60 * 5;
	public static final int CONFIG_CACHE_MEDIUM_TIMEOUT = 1000 * 60 * 60 * 2;
	public static final int CONFIG_CACHE_ML_TIMEOUT = 1000 * 60 * 60 * 24;
	public static final int CONFIG_CACHE_MAX_TIMEOUT = 1000 * 60 * 60 * 24 * 7;

	public enum ConfigCacheModel {
		CONFIG_CACHE_MODEL_SHORT, CONFIG_CACHE_MODEL_MEDIUM, CONFIG_CACHE_MODEL_ML, CONFIG_CACHE_MODEL_LONG
	}

	/**
	 * 
	 * @param requestUrl
	 * @param configCacheModel
	 * @return the value from the cache file if not expired and the user is set,else null
	 */

	public static String getUrlCache(String requestUrl, ConfigCacheModel configCacheModel) {
		if (null == requestUrl) {
			return null;
		}
		String result = null;
		// The name comes from the URL's MD5 digest, so equal URLs always map to the same cache
		// file.
		String cachedFileName = "Cache/" + StringUtils.replaceUrlWithPlus(Encrypt.toMD5(requestUrl));

		File cachedFile = new File(cachedFileName);
		if (cachedFile.exists() && cachedFile.isFile()) {
			long expiredTime = System.currentTimeMillis() - cachedFile.lastModified();
			Log.d(TAG, cachedFile.getAbsolutePath() + "expiredTime:" + expiredTime / 1000 / 60 + "min");
			CrazyPosterApplication app = CrazyPosterApplication.getInstance();
			// With a user id of -1, null is returned whatever the file's age.
			if (app.currentUser.getUserId() != -1) {
				// A negative age means the modification time lies in the future, which counts as a
				// miss.
				if (expiredTime < 0)
					return result;
				// Example: a SHORT lookup on a file modified six minutes ago has age 360000 ms,
				// above 300000, so null is returned; LONG falls to the final branch and its
				// one-week limit.
				if (configCacheModel == ConfigCacheModel.CONFIG_CACHE_MODEL_SHORT) {
					if (expiredTime > CONFIG_CACHE_SHORT_TIMEOUT) {
						return result;
					}
				} else if (configCacheModel == ConfigCacheModel.CONFIG_CACHE_MODEL_MEDIUM) {
					if (expiredTime > CONFIG_CACHE_MEDIUM_TIMEOUT) {
						return result;
					}
				} else if (configCacheModel == ConfigCacheModel.CONFIG_CACHE_MODEL_ML) {
					if (expiredTime > CONFIG_CACHE_ML_TIMEOUT) {
						return result;
					}
				} else {
					if (expiredTime > CONFIG_CACHE_MAX_TIMEOUT) {
						return result;
					}
				}
				// A read failure is printed and leaves the result null.
				try {
					result = FileUtils.readFromFile(cachedFileName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}
}
