/*
 * Stand-in for Baidu Mobile Statistics (com.baidu.mobstat), which no registry serves: a statistics
 * service is not rebuilt here. Only the members the app calls; it records and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.webkit.WebView;

public class StatService {

	public static void setLogSenderDelayed(int seconds) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label, int count) {
	}

	public static void bindJSInterface(Context context, WebView webView) {
	}
}
