/*
 * Downloads an image's bytes and decodes them into a Bitmap, and rescales bitmaps to a given size.
 */
package com.rensanex.cpp.cp.ap.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rensanex.cpp.cp.ap.http.HttpUtil;

/**
 * 网络图片的读取与缩放。
 */
public class ImageDispose {

	/** 下载图片（在工作线程调用）；失败时返回 null */
	public static Bitmap getBitmap(String url) {
		try {
			byte[] data = HttpUtil.request(url, null, null, 20000);
			// decodeByteArray returns null when the bytes are not a decodable image, so callers
			// get null for that too.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			Logger.e(e);
			return null;
		}
	}

	/** 缩放到给定宽高 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		// The filter flag is true, so scaling smooths pixels instead of picking the nearest.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
