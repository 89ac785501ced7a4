/*
 * Checks password strings against regular expressions for length and for mixing digits with
 * letters. Each method compiles its pattern on every call and uses matches(), so the whole string
 * must fit, not just a part of it.
 */
package com.renlelio.base.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordCheck {

	public static boolean CheckLoginPwd614(String password) {
		boolean isPassword = false;

		Pattern regex = Pattern.compile("[0-9|A-Z|a-z]{6,14}");
		Matcher matcher = regex.matcher(password);
		isPassword = matcher.matches();
		if (isPassword) {// 满足字母加数字且不是纯数字、纯字母
			// The length check alone accepts strings of one kind, so they are rejected here:
			// "abc123" passes, while "123456" and "abcdef" fail.
			isPassword = (!isAllNumber(password) && !isAllLetter(password));
		}

		return isPassword;
	}

	public static boolean isAllNumber(String str) {
		boolean isNumber = false;
		Pattern regex = Pattern.compile("[0-9]+");
		Matcher matcher = regex.matcher(str);
		isNumber = matcher.matches();
		return isNumber;
	}

	public static boolean isAllLetter(String str) {
		boolean isNumber = false;
		Pattern regex = Pattern.compile("[a-z|A-Z]+");
		Matcher matcher = regex.matcher(str);
		isNumber = matcher.matches();
		return isNumber;
	}

	public static boolean CheckLoginPwd68(String password) {
		boolean isPassword = false;

		// Checks only the characters and a length of 6 to 8; unlike CheckLoginPwd614 it accepts
		// all-digit or all-letter strings.
		Pattern regex = Pattern.compile("[0-9|A-Z|a-z]{6,8}");
		Matcher matcher = regex.matcher(password);
		isPassword = matcher.matches();

		return isPassword;
	}

	public static boolean checkSingle(String passwrod) {
		boolean isPassword = false;
		Pattern iszimu = Pattern.compile("[a-z|A-Z]+");
		Matcher isword = iszimu.matcher(passwrod);

		Pattern isnumber = Pattern.compile("[0-9]+");
		Matcher isnum = isnumber.matcher(passwrod);
		// True when the string is only letters or only digits, the opposite of the mix
		// CheckLoginPwd614 needs; an empty string gives false because both patterns need at least
		// one character.
		isPassword = isword.matches() || isnum.matches();

		return isPassword;
	}
}
