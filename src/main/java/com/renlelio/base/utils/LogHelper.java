/*
 * Wraps android.util.Log. Verbose and debug output are dropped when the static isDebug flag is
 * false, but errors are always written, and String.valueOf turns a null message into the text
 * null.
 */
package com.renlelio.base.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogHelper {

	public static boolean isDebug = true;

	public static void v(String tag, String msg) {
		if (isDebug) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
