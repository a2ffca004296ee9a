/*
 * Callback that receives an ImageView together with the BitmapDrawable loaded for it.
 */
package com.rensanex.cpp.cp.ap.utils;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * 图像加载回调函数
 */
public interface ImageCallBack {

    public void imageLoad(ImageView imageView, BitmapDrawable bitmapDrawable);
}
