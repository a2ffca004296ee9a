/*
 * Wraps the application's ImageDownloader: the result is a drawable for an image already cached
 * under ".BaseDatas/", or null, in which case imageCallBack receives the ImageView and drawable
 * once the download completes.
 */
package com.rensanex.cpp.cp.ap.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;

/**
 * 异步加载图片到 ImageView：有缓存时直接返回，否则下载完成后在主线程回调 ImageCallBack
 */
public class AsyncBitmapLoader {

	public BitmapDrawable loadBitmap(String url, final ImageView imageView, final ImageCallBack imageCallBack) {
		Bitmap cached = CrazyPosterApplication.imageDownloader.imageDownload(url, ".BaseDatas/", new ImageDownloader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				imageCallBack.imageLoad(imageView, new BitmapDrawable(imageView.getResources(), imageBitmap));
			}
		});
		// A null return tells the caller to wait for the callback instead of showing anything now.
		return cached == null ? null : new BitmapDrawable(imageView.getResources(), cached);
	}
}
