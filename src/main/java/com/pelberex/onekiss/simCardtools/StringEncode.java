/*
 * Converts an int to upper-case hex without padding, so 255 gives FF, and parses trimmed hex back
 * to a decimal string, so FF gives 255.
 */
package com.pelberex.onekiss.simCardtools;

/**
 * 十进制与十六进制字符串转换
 */
public class StringEncode {

	/**
	 * 十进制数转十六进制字符串（大写，不补位）
	 */
	public static String hex10To16String(int value) {
		return Integer.toHexString(value).toUpperCase();
	}

	/**
	 * 十六进制字符串转十进制字符串
	 */
	public static String hex16To10String(String hex) {
		return String.valueOf(Long.parseLong(hex.trim(), 16));
	}
}
