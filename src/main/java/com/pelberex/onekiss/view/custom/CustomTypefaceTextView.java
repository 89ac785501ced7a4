/*
 * TextView that takes the shared application typeface from ApplicationController in every
 * constructor. If that typeface is null, the platform default is kept.
 */
package com.pelberex.onekiss.view.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelberex.onekiss.ApplicationController;

public class CustomTypefaceTextView extends TextView {

	public CustomTypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CustomTypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomTypefaceTextView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		Typeface tf = ApplicationController.getInstance().getTypeFace();
		if (tf != null) {
			setTypeface(tf);
		}
	}
}
