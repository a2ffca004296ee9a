/*
 * Bitmap helpers that read an image file's size without decoding its pixels, give a view its
 * layout params, save a bitmap as PNG or JPEG at full quality and scale one to a given width or
 * height while keeping its aspect ratio.
 */
package com.rensanex.cpp.cp.ap.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 图片尺寸、缩放与保存。
 */
public class MediaHelper {

	/**
	 * 图片文件的 {宽, 高}；文件还不存在或不是图片时为 {1, 1}（调用方按比例除以宽）
	 */
	public static int[] getImageSize(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Only the bounds are decoded, so outWidth and outHeight are filled in without allocating
		// pixel memory.
		opts.inJustDecodeBounds = true;
		if (path != null) {
			BitmapFactory.decodeFile(path, opts);
		}
		// A missing or undecodable file leaves no positive size, and {1, 1} keeps callers that
		// divide by the width from dividing by zero.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return new int[] { 1, 1 };
		}
		return new int[] { opts.outWidth, opts.outHeight };
	}

	/** 控件的布局参数；还没有时新建一个（宽占满，高随内容） */
	public static ViewGroup.LayoutParams getLayoutParams(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return lp;
	}

	/** 保存图片（路径以 .png 结尾存 PNG，否则 JPEG），成功时返回 true */
	public static boolean savePic(Bitmap bitmap, String path) {
		// Any failure, including a null path or a failed write, is logged and reported as false.
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			boolean png = path.toLowerCase().endsWith(".png");
			// Quality is 100, and PNG ignores the quality value.
			bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
			FileUtils.writeFile(new File(path), out.toByteArray());
			return true;
		} catch (Exception e) {
			Logger.e(e);
			return false;
		}
	}

	/** 按宽度等比缩放 */
	public static Bitmap zoomImgByWidth(Bitmap bitmap, int width) {
		// Integer math: a 400×300 bitmap scaled to width 200 gives 300*200/400 = 150. Math.max
		// keeps a very flat image at least 1 pixel high, because createScaledBitmap rejects a size
		// of 0.
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** 按高度等比缩放 */
	public static Bitmap zoomImgByHeight(Bitmap bitmap, int height) {
		// Mirror of zoomImgByWidth: a 400×300 bitmap scaled to height 150 gives width 200.
		int width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
