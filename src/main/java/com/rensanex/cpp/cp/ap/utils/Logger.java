/*
 * Thin wrapper over Android's log with one fixed tag, plus a Gson helper that turns any object
 * into JSON text for logging.
 */
package com.rensanex.cpp.cp.ap.utils;

import android.util.Log;

import com.google.gson.Gson;

/**
 * 日志。
 */
public class Logger {

	private static final String TAG = "app";

	public static void d(String msg) {
		// String.valueOf turns a null message into the text "null".
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(Exception e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	/** 对象的 JSON 文本（用于日志） */
	public static String getJsonStringByEntity(Object entity) {
		return new Gson().toJson(entity);
	}
}
