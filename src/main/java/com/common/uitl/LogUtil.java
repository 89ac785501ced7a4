/*
 * Writes info-level log lines, and a null message is logged as the text "null".
 */
package com.common.uitl;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
