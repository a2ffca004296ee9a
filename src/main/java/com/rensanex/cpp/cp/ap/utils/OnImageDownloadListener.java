/*
 * Callback that receives a downloaded bitmap, its source URL and the target ImageView.
 */
package com.rensanex.cpp.cp.ap.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

//图片下载器下载成功之后当前ImageView的索引
public interface OnImageDownloadListener {
	public void OnDownloadSucc(Bitmap rst, String url, ImageView imgView);
}
