/*
 * Small text helpers for whitespace removal and taking a file name from a path.
 */
package com.rensanex.cpp.cp.ap.utils;

/**
 * 文本格式。
 */
public class Format {

	/** 去掉全部空白字符 */
	public static String replaceBlank(String str) {
		return XMLDataHandle.replaceBlank(str);
	}

	/** 地址或路径的最后一段（最后一个 "/" 之后），null 时为 "" */
	public static String getFileName(String url) {
		// E.g. "a/b/c.png" gives "c.png"; with no "/", lastIndexOf is -1 and the whole string is
		// returned.
		return url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
	}
}
