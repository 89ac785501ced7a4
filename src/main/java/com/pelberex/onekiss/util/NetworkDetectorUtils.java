/*
 * Reports whether an active network exists and is connected. A missing ConnectivityManager or no
 * active network counts as offline.
 */
package com.pelberex.onekiss.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络检测
 */
public class NetworkDetectorUtils {

	public static boolean checkNetWork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
