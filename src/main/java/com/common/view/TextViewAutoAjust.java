/*
 * Single-line TextView that shrinks its font one pixel at a time until the text fits the width
 * inside the padding. It refits on every size change or text change. Each fit starts again from
 * the size read in the constructor.
 */
package com.common.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 单行文字过长时缩小字号以放下全部文字
 */
public class TextViewAutoAjust extends TextView {

	private static final float MIN_SIZE_PX = 8;

	private float mOriginalSize;

	public TextViewAutoAjust(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Remembered once, so a later fit can grow back to this size after the text becomes
		// shorter.
		mOriginalSize = getTextSize();
		setSingleLine(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit(w);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fit(getWidth());
	}

	private void fit(int width) {
		int available = width - getPaddingLeft() - getPaddingRight();
		// Before layout the width is 0, so fitting waits until onSizeChanged supplies a real
		// width.
		if (available <= 0) {
			return;
		}
		// Measures on a copy of the paint, so trial sizes do not change the text that is drawn.
		Paint paint = new Paint(getPaint());
		float size = mOriginalSize;
		paint.setTextSize(size);
		// Stops at 8 px even if the text still overflows. For example, text that starts at 20 px
		// and first fits at 17 px takes three steps.
		while (size > MIN_SIZE_PX && paint.measureText(getText().toString()) > available) {
			size -= 1;
			paint.setTextSize(size);
		}
		// Skips setting the size when it has not changed, which avoids an extra layout request.
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
