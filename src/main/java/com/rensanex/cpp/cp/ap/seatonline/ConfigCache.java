/*
 * Keeps a file cache of downloaded text and images on storage, one file per URL, named by the MD5
 * of the URL after StringUtils.replaceUrlWithPlus, under the package "Cache/" folder. Text and
 * bitmap entries share that naming, so saving either kind for a URL overwrites the other. Text
 * reads expire by file age against a timeout chosen by the current network status, while bitmap
 * reads have no age check.
 */
package com.rensanex.cpp.cp.ap.seatonline;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;
import com.rensanex.cpp.cp.ap.domain.Enums;
import com.rensanex.cpp.cp.ap.ui.SDUtils;
import com.rensanex.cpp.cp.ap.utils.Encrypt;
import com.rensanex.cpp.cp.ap.utils.FileUtils;
import com.rensanex.cpp.cp.ap.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;

public class ConfigCache {

	private static final String TAG = "ConfigCache";

	/**
	 * Ages are in milliseconds: 10 hours is 36,000,000 and 5 hours is 18,000,000, both within int
	 * range.
	 */
	public static final int CONFIG_CACHE_MOBILE_TIMEOUT = 10 * 3600 * 1000;
	public static final int CONFIG_CACHE_WIFI_TIMEOUT = 5 * 3600 * 1000;

	public static String getUrlCache(String url) {
		String xml = null;
		if (url == null) {
			return xml;
		}
		File f = new File(new StringBuilder(String.valueOf(SDUtils.getPackagePath("Cache/")))
				.append(Encrypt.toMD5(StringUtils.replaceUrlWithPlus(url)))
				.toString());
		if (!f.exists() || !f.isFile()) {
			return xml;
		}

		// the cached file is ignored once it is older than the timeout of the current network type
		long expiredTime = System.currentTimeMillis() - f.lastModified();
		// A modification time in the future gives a negative age and counts as a miss unless the
		// status is Disable; with Disable no age check below matches either, so a stale file is
		// still served.
		if (CrazyPosterApplication.getNetStatus() != Enums.NetStatus.Disable
				&& expiredTime < 0) {
			return xml;
		}

		// Example: a file written six hours ago has age 21,600,000, so it is returned on MOBILE
		// but treated as expired on WIFI.
		if (CrazyPosterApplication.getNetStatus() == Enums.NetStatus.MOBILE
				&& expiredTime > CONFIG_CACHE_MOBILE_TIMEOUT) {
			return xml;
		}
		if (CrazyPosterApplication.getNetStatus() == Enums.NetStatus.WIFI
				&& expiredTime > CONFIG_CACHE_WIFI_TIMEOUT) {
			return xml;
		}

		try {
			// On a read failure the trace is printed and null is returned, the same as a miss.
			xml = FileUtils.readTextFile(f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xml;
	}

	/**
	 * save the cache file
	 * 
	 * @param strXml
	 * @param url
	 */
	public static void setUrlCache(String strXml, String url) {
		File cacheDir = new File(SDUtils.getPackagePath("Cache/"));
		// The folder is created only when external storage is mounted; otherwise the write is
		// still attempted and any exception is only logged.
		if (!cacheDir.exists()
				&& Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
			cacheDir.mkdirs();
		}
		File f = new File(new StringBuilder(String.valueOf(SDUtils.getPackagePath("Cache/")))
				.append(Encrypt.toMD5(StringUtils.replaceUrlWithPlus(url)))
				.toString());
		try {
			FileUtils.writeTextFile(f, strXml);
		} catch (Exception e) {
			Log.d(TAG, "write " + f.getAbsolutePath() + " data failed!");
			e.printStackTrace();
		}
	}

	/**
	 * get bitmap cache
	 * 
	 * @param imgUrl
	 * @return
	 */
	public static Bitmap getBitmapCache(String imgUrl) {
		Bitmap bitmap = null;
		if (imgUrl == null) {
			return bitmap;
		}
		String filePath = new StringBuilder(String.valueOf(SDUtils.getPackagePath("Cache/")))
				.append(Encrypt.toMD5(StringUtils.replaceUrlWithPlus(imgUrl)))
				.toString();
		File f = new File(filePath);
		// An empty file counts as a miss before any decoding is tried.
		if (!f.exists() || !f.isFile() || f.length() <= 0) {
			return bitmap;
		}

		Drawable drawable = Drawable.createFromPath(filePath);
		// A file that does not decode as an image (e.g. text cached for the same URL) is a miss.
		bitmap = drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
		return bitmap;
	}

	/**
	 * save the cache bitmap file
	 * 
	 * @param bitmap
	 * @param url
	 */
	public static void setBitmapCache(Bitmap bitmap, String url) {
		File cacheDir = new File(SDUtils.getPackagePath("Cache/"));
		// Unlike setUrlCache, the folder is created without checking the storage state.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		try {
			FileOutputStream fos = new FileOutputStream(new StringBuilder(
					String.valueOf(SDUtils.getPackagePath("Cache/"))).append(
					Encrypt.toMD5(StringUtils.replaceUrlWithPlus(url)))
					.toString());
			if (fos != null) {
				// The bitmap is stored as JPEG at quality 100 whatever its source format, and
				// getBitmapCache decodes it back from that file.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
