/*
 * Emptiness checks for strings. isEmpty means null or length zero; isEmptyNull also counts blank
 * text and "null" in any letter case.
 */
package com.common.uitl;

/**
 * 字符串判断
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null、空串、空白或 "null" 都视为空
	 */
	public static boolean isEmptyNull(String str) {
		// For example, "  NULL " and "   " both count as empty here.
		return isEmpty(str) || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}
}
