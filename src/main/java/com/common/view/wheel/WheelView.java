/*
 * Subclass of the widgets WheelView under a shorter package that adds only the XML-inflation
 * constructor.
 */
package com.common.view.wheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 滚轮控件（与 widget.views.WheelView 同一实现）
 */
public class WheelView extends com.common.view.wheel.widget.views.WheelView {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
