/*
 * Crops the centred square of a bitmap into a circle on a transparent ARGB_8888 bitmap.
 */
package com.rensanex.cpp.cp.ap.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * 圆形头像。
 */
public class ToRoundBitmap {

	/** 取图片中央的正方形，裁成圆形 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int d = Math.min(w, h);
		Bitmap out = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle is drawn first, so SRC_IN then keeps the bitmap only where the circle has
		// pixels and leaves the corners transparent.
		canvas.drawCircle(d / 2f, d / 2f, d / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centres the square: a 300×200 image gives d = 200 and src = (50, 0, 250, 200).
		Rect src = new Rect((w - d) / 2, (h - d) / 2, (w - d) / 2 + d, (h - d) / 2 + d);
		canvas.drawBitmap(bitmap, src, new Rect(0, 0, d, d), paint);
		return out;
	}
}
