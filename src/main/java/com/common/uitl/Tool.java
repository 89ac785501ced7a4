/*
 * Helpers for comparing dotted version strings and for showing short toasts.
 */
package com.common.uitl;

import android.content.Context;
import android.widget.Toast;

/**
 * 通用工具
 */
public class Tool {

	/**
	 * 比较版本号（如 1.2.10 与 1.3），serverVersion 较新时返回 true
	 */
	public static boolean compareAppVersionName(String currentVersion, String serverVersion) {
		if (currentVersion == null || serverVersion == null) {
			return false;
		}
		// Missing parts count as 0, so "1.2" and "1.2.0" compare equal. For example, "1.2.10"
		// against "1.3": 1 equals 1, then 2 is less than 3, so the result is true.
		String[] a = currentVersion.trim().split("\\.");
		String[] b = serverVersion.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? toInt(a[i]) : 0;
			int y = i < b.length ? toInt(b[i]) : 0;
			if (x != y) {
				// The first part that differs decides the result; equal versions give false.
				return y > x;
			}
		}
		return false;
	}

	private static int toInt(String s) {
		try {
			// Non-digits are stripped first, so "3beta" becomes 3. A part with no digits, or one
			// too large for an int, gives 0.
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static void ToastShow(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastShow(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
