/*
 * Forwards debug logging to IosaLogUtil, so that class's isDebug switch silences both.
 */
package cn.sysavex.wallet.sp.util;

/**
 * 日志（与 IosaLogUtil 相同）
 */
public class MyLogUtil {

	public static void d(String tag, String msg) {
		IosaLogUtil.d(tag, msg);
	}
}
