/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which no registry serves: a
 * push service is not rebuilt here. startWork records that the app asked for push; messages reach
 * the app as its own broadcast com.pelberex.onekiss.push, which the host sends.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	private static String apiKey;

	public static void startWork(Context context, int loginType, String key) {
		apiKey = key;
	}
}
