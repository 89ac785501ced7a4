/*
 * A subclass of Volley's NetworkImageView that only forwards the two constructors, so it behaves
 * like the base class.
 */
package com.pelberex.onekiss.view.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 显示网络图片的 ImageView（Volley）
 */
public class CustomNetworkImageView extends NetworkImageView {

	public CustomNetworkImageView(Context context) {
		super(context);
	}

	public CustomNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
