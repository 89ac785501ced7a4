/*
 * RadioButton that takes the shared application typeface from ApplicationController in every
 * constructor. If that typeface is null, it keeps the platform's default typeface.
 */
package com.pelberex.onekiss.view.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.pelberex.onekiss.ApplicationController;

public class CustomTypefaceRadioButton extends RadioButton {

	public CustomTypefaceRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CustomTypefaceRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomTypefaceRadioButton(Context context) {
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
