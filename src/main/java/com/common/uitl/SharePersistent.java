/*
 * Stores strings and ints in one private SharedPreferences file, and commits each write before
 * returning.
 */
package com.common.uitl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 简单的键值保存（SharedPreferences）
 */
public class SharePersistent {

	private static final String PREFS = "common_share_persistent";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getPerference(Context context, String key) {
		// A missing key reads as an empty string, so a missing key and a stored "" look the same.
		return prefs(context).getString(key, "");
	}

	public static void savePerference(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void savePerference(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		// A missing key reads as 0, so a missing key and a stored 0 look the same.
		return prefs(context).getInt(key, 0);
	}
}
