/*
 * Converts card data: hex text to a number, fen to yuan text, and big-endian bytes to an int or to
 * hex.
 */
package com.pelberex.onekiss.nfc.card;

import java.text.DecimalFormat;

/**
 * 卡片数据转换
 */
public class Util {

	/**
	 * 十六进制字符串转十进制数
	 */
	public static long Hex2Ten(String hex) {
		// Spaces around the value are trimmed; "01F4" gives 500, and non-hex text throws
		// NumberFormatException.
		return Long.parseLong(hex.trim(), 16);
	}

	/**
	 * 分转元，保留两位小数
	 */
	public static String Fen2Yuan(long fen) {
		// 150 fen gives "1.50"; DecimalFormat rounds half-even by default.
		return new DecimalFormat("0.00").format(fen / 100.0);
	}

	/**
	 * 金额（元）格式化，保留两位小数
	 */
	public static String toAmountString(float value) {
		return new DecimalFormat("0.00").format(value);
	}

	/**
	 * 大端字节转整数
	 */
	public static int toInt(byte[] b, int off, int len) {
		int value = 0;
		for (int i = off; i < off + len; i++) {
			// {0x01, 0xF4} gives 500; with len above 4 the leading bytes shift out of the int.
			value = (value << 8) | (b[i] & 0xFF);
		}
		return value;
	}

	public static String toHexString(byte[] b, int off, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = off; i < off + len; i++) {
			// Masking keeps a byte such as -1 as "FF" rather than a negative value.
			sb.append(String.format("%02X", b[i] & 0xFF));
		}
		return sb.toString();
	}
}
