/*
 * Formats and parses local timestamps with Locale.CHINA patterns. Text that cannot be parsed is
 * returned unchanged.
 */
package com.pelberex.onekiss.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 当前日期时间 yyyyMMddHHmmss
	 */
	public static String getNowDate() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	/**
	 * 当前系统时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getSystemTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/**
	 * yyyyMMddHHmmss 转为 yyyy-MM-dd HH:mm:ss，无法解析时原样返回
	 */
	public static String dateTransformation(String time) {
		try {
			Date date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(time);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
		} catch (Exception e) {
			return time;
		}
	}

	/**
	 * 时间格式化：type 1 为 yyyy-MM-dd，其他为 yyyy-MM-dd HH:mm:ss；time 可为 yyyyMMddHHmmss 或毫秒数
	 */
	public static String timeFormat(String time, int type) {
		if (time == null || time.length() == 0) {
			return "";
		}
		String pattern = type == 1 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
		try {
			Date date;
			// A numeric string of exactly 13 digits is read as epoch milliseconds. Any other text
			// is parsed against a prefix of yyyyMMddHHmmss.
			if (time.length() == 13 && time.matches("\\d+")) {
				date = new Date(Long.parseLong(time));
			} else {
				// The pattern is cut to the input length, so 8 characters use yyyyMMdd and 12 use
				// yyyyMMddHHmm. Longer input keeps the full 14-character pattern.
				date = new SimpleDateFormat("yyyyMMddHHmmss".substring(0, Math.min(14, time.length())), Locale.CHINA).parse(time);
			}
			return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
		} catch (ParseException e) {
			return time;
		}
	}
}
