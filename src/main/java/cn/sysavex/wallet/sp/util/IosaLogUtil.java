/*
 * Writes debug log lines, but only while the static isDebug switch is true; the switch can be
 * changed at run time.
 */
package cn.sysavex.wallet.sp.util;

import android.util.Log;

/**
 * OSA 日志
 */
public class IosaLogUtil {

	public static boolean isDebug = true;

	public static void d(String tag, String msg) {
		if (isDebug) {
			// String.valueOf turns a null message into the text "null" before it is logged.
			Log.d(tag, String.valueOf(msg));
		}
	}
}
