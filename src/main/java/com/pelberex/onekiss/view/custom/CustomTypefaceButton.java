/*
 * Button that takes the shared application typeface from ApplicationController when one is set.
 * Each constructor calls init, so views built from layouts and from code alike get it, and a null
 * typeface keeps the default.
 */
package com.pelberex.onekiss.view.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelberex.onekiss.ApplicationController;

public class CustomTypefaceButton extends Button {

	public CustomTypefaceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CustomTypefaceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomTypefaceButton(Context context) {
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
