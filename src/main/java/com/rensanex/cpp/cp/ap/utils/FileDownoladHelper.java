/*
 * Fetches remote files to the device. Base data files are cached by name under ".BaseDatas/" so
 * later image lookups find them, and a file already present is never fetched again. APK downloads
 * stream into the package's "Download/" folder while updating a ProgressDialog.
 */
package com.rensanex.cpp.cp.ap.utils;

import android.app.ProgressDialog;

import com.rensanex.cpp.cp.ap.http.Configuration;
import com.rensanex.cpp.cp.ap.http.HttpUtil;
import com.rensanex.cpp.cp.ap.ui.SDUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载：基础数据（图片）放进 ImageDownloader 的 ".BaseDatas/" 缓存，升级包带进度下载。
 */
public class FileDownoladHelper {

	private static final String BASE_DATAS = ".BaseDatas/";

	/** 相对路径（或完整地址）对应的本地缓存文件 */
	public static String getFilePath(String relativePath) {
		// The cache file name is the last path segment with whitespace removed, so the same name
		// from different folders shares one file.
		return SDUtils.getPackagePath(BASE_DATAS) + FileUtils.getImageName(relativePath);
	}

	/**
	 * 下载 DEFAULT_CDN + 相对路径到本地缓存（已存在则不下载）
	 * @return 文件已在本地时为 true
	 */
	public static boolean DownloadBaseData(String relativePath) {
		if (relativePath == null || relativePath.length() == 0) {
			return false;
		}
		File file = new File(getFilePath(relativePath));
		// Presence alone counts as downloaded; the file's contents are not checked.
		if (file.exists()) {
			return true;
		}
		// Paths starting with "http" are fetched as they are; anything else is appended to
		// DEFAULT_CDN.
		String url = relativePath.startsWith("http") ? relativePath : Configuration.DEFAULT_CDN + relativePath;
		try {
			FileUtils.writeFile(file, HttpUtil.request(url, null, null, 20000));
			return true;
		} catch (IOException e) {
			Logger.d("download " + url + ": " + e);
			return false;
		}
	}

	/** 下载安装包，进度显示在 pd 上 */
	public static File getAPKFromServer(String url, ProgressDialog pd) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		// Any non-2xx status throws, so pd is untouched on failure.
		if (conn.getResponseCode() / 100 != 2) {
			throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
		}
		// getContentLength returns -1 when the server gives no length.
		pd.setMax(conn.getContentLength());
		File file = new File(SDUtils.getPackagePath("Download/") + Format.getFileName(url));
		file.getParentFile().mkdirs();
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int total = 0;
			// Each chunk is written and added to the running total before progress is updated, so
			// pd shows bytes received so far.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				total += n;
				pd.setProgress(total);
			}
		} finally {
			// The file, stream and connection are released even if reading or writing throws.
			out.close();
			in.close();
			conn.disconnect();
		}
		return file;
	}
}
