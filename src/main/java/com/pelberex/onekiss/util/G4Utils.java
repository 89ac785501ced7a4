/*
 * Validates resident ID numbers and returns them in 18-character form. Any failure throws an
 * Exception with a message.
 */
package com.pelberex.onekiss.util;

/**
 * 居民身份证号校验
 */
public class G4Utils {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	/**
	 * 校验身份证号：18 位时校验出生日期与校验码，15 位时升为 18 位；返回 18 位号码，号码不正确时抛出异常
	 */
	public static String getFixedPersonIDCode(String personIDCode) throws Exception {
		if (personIDCode == null) {
			throw new Exception("身份证号为空");
		}
		String id = personIDCode.trim().toUpperCase();
		if (id.length() == 15 && id.matches("\\d{15}")) {
			// A 15-digit number gets 19 inserted before its two-digit year, is checked as a date,
			// and then gets a computed check character.
			String body = id.substring(0, 6) + "19" + id.substring(6);
			checkBirthday(body.substring(6, 14));
			return body + checkCode(body);
		}
		if (id.length() == 18 && id.matches("\\d{17}[0-9X]")) {
			checkBirthday(id.substring(6, 14));
			if (checkCode(id.substring(0, 17)) != id.charAt(17)) {
				throw new Exception("身份证校验码错误");
			}
			return id;
		}
		throw new Exception("身份证号位数不正确");
	}

	private static char checkCode(String body17) {
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// The weighted sum of the first 17 digits modulo 11 indexes CHECK_CODES. For example,
			// seventeen 1s sum to 100, 100 mod 11 is 1, and index 1 gives '0'.
			sum += (body17.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CODES[sum % 11];
	}

	private static void checkBirthday(String yyyyMMdd) throws Exception {
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.CHINA);
		// Non-lenient parsing rejects impossible dates such as month 13 or day 32 instead of
		// rolling them over.
		format.setLenient(false);
		format.parse(yyyyMMdd);
	}
}
