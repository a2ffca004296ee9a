/*
 * Converts the server's date-time text between formats, making a new SimpleDateFormat on each
 * call. The methods differ in what they do with text that doesn't parse: one returns an empty
 * array, one throws, one returns the input and one returns null.
 */
package com.rensanex.cpp.cp.ap.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式。服务器的时间是 "yyyy-MM-dd HH:mm:ss" 文本（日期部分也可单独出现）。
 */
public class TimeFormatHelper {

	private static final String FULL = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 日期文本拆成 {月, 日, 年}（不补零，如 "2015-03-07" 得 {"3","7","2015"}）；
	 * 不是日期时返回空数组
	 */
	public static String[] DateFromString(String time) {
		if (time != null) {
			// Splits on runs of non-digits, so "2015-03-07 10:20:30" gives [2015, 03, 07, 10, 20,
			// 30]. parseInt then drops the leading zeros of the month and day.
			String[] parts = time.trim().split("\\D+");
			// Text that starts with a non-digit gives an empty first part, which is rejected here.
			if (parts.length >= 3 && parts[0].length() > 0) {
				return new String[] { String.valueOf(Integer.parseInt(parts[1])),
						String.valueOf(Integer.parseInt(parts[2])), parts[0] };
			}
		}
		return new String[0];
	}

	/** 规范为 "yyyy-MM-dd HH:mm:ss" */
	public static String FormatTime(String time) throws ParseException {
		SimpleDateFormat fmt = new SimpleDateFormat(FULL);
		// Parsing and then formatting pads every field, so "2015-3-7 9:05:00" comes back as
		// "2015-03-07 09:05:00". Text that doesn't match throws ParseException.
		return fmt.format(fmt.parse(time));
	}

	/** 当天的 "MM-dd" */
	public static String getTimestampFormat(Date date) {
		return new SimpleDateFormat("MM-dd").format(date);
	}

	/** 中影的 "yyyyMMddHHmmss" 时间显示为 "yyyy-MM-dd HH:mm:ss"；其他文本原样返回 */
	public static String formatMoponDate(String time) {
		try {
			// For example, "20150307102030" becomes "2015-03-07 10:20:30".
			return new SimpleDateFormat(FULL).format(new SimpleDateFormat("yyyyMMddHHmmss").parse(time));
		} catch (Exception e) {
			return time;
		}
	}

	/** 日期部分 "yyyy-MM-dd"；无法解析时返回 null */
	public static String parse(String time) {
		try {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			// parse stops after the date, so a full server time also yields just its date part.
			return fmt.format(fmt.parse(time));
		} catch (Exception e) {
			return null;
		}
	}
}
