/*
 * Converts between Unix seconds, text and Date using Locale.CHINA patterns. A new SimpleDateFormat
 * is made on each call. Failures become the epoch date or an empty string instead of exceptions.
 */
package com.lantebex.app.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：服务器时间为 Unix 秒（PHP 时间戳）
 */
public class DateUtils {
	public static final String DATE_FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_FORMAT_TIME = "yyyy-MM-dd HH:mm";
	public static final String DATE_FORMAT_TEAR_MONTH = "yyyy年MM月";
	public static final String DATE_FORMAT_MONTH_DAY_TIME = "MM-dd HH:mm";
	public static final String DATE_FORMAT_DB = "yyyyMMddHHmmss";

	/** 当前时间（秒） */
	public static long getCurrentDate() {
		// Integer division drops the milliseconds; for example, 1700000000999 ms gives 1700000000.
		return System.currentTimeMillis() / 1000;
	}

	/** 按格式解析文本（格式为 null 时用 yyyy-MM-dd HH:mm:ss），解析失败返回 1970-01-01（视为早已过去） */
	public static Date getDateString(String text, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(
				pattern == null ? DATE_FORMAT_DEFAULT : pattern, Locale.CHINA);
		try {
			return format.parse(text);
		} catch (ParseException e) {
			return new Date(0);
		} catch (NullPointerException e) {
			return new Date(0);
		}
	}

	/** Unix 秒 -> yyyy-MM-dd HH:mm:ss */
	public static String phpToTimeString(String unixSeconds) {
		return phpToString(unixSeconds, DATE_FORMAT_DEFAULT);
	}

	/** Unix 秒 -> 指定格式（null 时 yyyy-MM-dd HH:mm:ss），不是数字时返回 "" */
	public static String phpToString(String unixSeconds, String pattern) {
		long seconds;
		try {
			// trim allows padded input such as " 60 ". Null or non-numeric text lands in the
			// catch.
			seconds = Long.parseLong(unixSeconds.trim());
		} catch (Exception e) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat(
				pattern == null ? DATE_FORMAT_DEFAULT : pattern, Locale.CHINA);
		// Seconds are scaled to milliseconds, so 60 becomes 60000, and the result is formatted in
		// the device's default time zone.
		return format.format(new Date(seconds * 1000));
	}
}
