/*
 * Builds random strings from a fixed character set with one shared Random, and rewrites a URL into
 * text usable as a file name.
 */
package com.rensanex.cpp.cp.ap.utils;

import java.util.Random;

/**
 * 字符串工具。
 */
public class StringUtils {

	private static final String LETTERS_DIGITS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final Random random = new Random();

	/** 由大小写字母和数字组成的随机串 */
	public static String getRandomString(int length) {
		return random(LETTERS_DIGITS, length);
	}

	/** 不区分大小写的随机串（只有数字，如短信验证码） */
	public static String getRandomStrIgnoreCase(int length) {
		return random("0123456789", length);
	}

	/** 把地址中字母、数字、下划线和减号以外的字符换成 "+"，可作文件名 */
	public static String replaceUrlWithPlus(String url) {
		return url == null ? null : url.replaceAll("[^\\w\\-]", "+");
	}

	/**
	 * A length of zero or less gives an empty string.
	 */
	private static String random(String chars, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}
}
