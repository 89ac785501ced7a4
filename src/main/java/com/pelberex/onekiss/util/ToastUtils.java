/*
 * Shows a toast only when the context is present and the message is not null or empty.
 */
package com.pelberex.onekiss.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastUtils {

	public static void showToast(Context context, CharSequence msg, int duration) {
		if (context != null && msg != null && msg.length() > 0) {
			Toast.makeText(context, msg, duration).show();
		}
	}
}
