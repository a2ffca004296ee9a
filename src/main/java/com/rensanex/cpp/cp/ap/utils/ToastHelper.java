/*
 * Posts each toast to the main looper, so it can be shown from any thread, and uses the
 * application instance as the context.
 */
package com.rensanex.cpp.cp.ap.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.rensanex.cpp.cp.ap.ap.CrazyPosterApplication;

/**
 * 在主线程用应用的 Context 显示 Toast，可从任何线程调用。
 */
public class ToastHelper {

	public static void showToast(final String text, final int duration) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Runs later on the main thread with the text and duration captured at the time of
				// the post.
				Toast.makeText(CrazyPosterApplication.getInstance(), text, duration).show();
			}
		});
	}
}
