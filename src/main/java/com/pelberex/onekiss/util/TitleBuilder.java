/*
 * A fluent helper over an activity's iv_back and tv_title views, which are looked up once in the
 * constructor. Each setter returns this, so calls can be chained.
 */
package com.pelberex.onekiss.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelberex.onekiss.R;

/**
 * 标题栏：布局中的 iv_back（左按钮）与 tv_title（标题）
 */
public class TitleBuilder {

	private final ImageView ivLeft;
	private final TextView tvTitle;

	/**
	 * The activity's layout must already hold both ids; otherwise the fields are null and the
	 * setters throw.
	 */
	public TitleBuilder(Activity activity) {
		ivLeft = (ImageView) activity.findViewById(R.id.iv_back);
		tvTitle = (TextView) activity.findViewById(R.id.tv_title);
	}

	public TitleBuilder setLeftImage(int resId) {
		ivLeft.setImageResource(resId);
		ivLeft.setVisibility(View.VISIBLE);
		return this;
	}

	public TitleBuilder setTitleText(String text) {
		tvTitle.setText(text);
		return this;
	}

	public TitleBuilder setLeftOnClickListener(View.OnClickListener listener) {
		ivLeft.setOnClickListener(listener);
		return this;
	}
}
