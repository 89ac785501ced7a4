/*
 * Builds a short Toast for a string resource without showing it, so the caller must call show.
 */
package com.renlelio.prepay.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class MessageBox {

    public static Toast CreateToast(Context context, int resId) {
        return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
    }
}
