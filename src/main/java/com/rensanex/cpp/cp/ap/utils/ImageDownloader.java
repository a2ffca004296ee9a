/*
 * Returns an image from its file cache at once, or else downloads it on a shared pool of three
 * threads, stores it at the same cache path and hands the decoded bitmap to the callback on the
 * main thread. The lookup and the write build the path the same way, so a later call with the same
 * url and dir finds the file. A null return means the caller must wait for the callback, which may
 * never come if the download fails.
 */
package com.rensanex.cpp.cp.ap.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.rensanex.cpp.cp.ap.http.HttpUtil;
import com.rensanex.cpp.cp.ap.ui.SDUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片下载与文件缓存。图片存在 SDUtils.getPackagePath(dir) + FileUtils.getImageName(url)，
 * 列表按这个文件计算尺寸。
 */
public class ImageDownloader {

	/**
	 * Called on the main thread with the decoded bitmap and the url it came from.
	 */
	public interface ImageCallback {
		void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}

	/**
	 * Three daemon threads shared by every instance, so at most three downloads run at once and
	 * none of them keeps the process alive.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageDownloader");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * Bound to the main looper, so the callbacks posted through it run on the UI thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * @param dir 缓存目录，如 ".BaseDatas/"、".UserDatas/"
	 * @return 已缓存的图片；没有时返回 null，下载成功后在主线程回调 callback
	 */
	public Bitmap imageDownload(final String url, String dir, final ImageCallback callback) {
		final String path = SDUtils.getPackagePath(dir) + FileUtils.getImageName(url);
		Bitmap bitmap = FileUtils.getBitmapFromFile(path);
		// With a null url there is nothing to fetch, so the result of the file lookup, possibly
		// null, is returned without starting a download.
		if (bitmap != null || url == null) {
			return bitmap;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] data = HttpUtil.request(url, null, null, 20000);
					final Bitmap loaded = BitmapFactory.decodeByteArray(data, 0, data.length);
					// Bytes that don't decode as an image are neither cached nor reported, and the
					// callback is not called.
					if (loaded == null) {
						return;
					}
					// The data goes into a temp file named after the thread and is then renamed
					// onto the cache path, so two threads fetching the same url don't write into
					// one file.
					File tmp = new File(path + "." + Thread.currentThread().getId() + ".tmp");
					FileUtils.writeFile(tmp, data);
					tmp.renameTo(new File(path));
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.imageLoaded(loaded, url);
							}
						}
					});
				} catch (Exception e) {
					// On any failure the error is only logged and the callback is not called.
					Logger.d("image " + url + ": " + e);
				}
			}
		});
		return null;
	}
}
