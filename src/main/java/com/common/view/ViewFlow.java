/*
 * ViewFlipper that reports each page change to one optional listener, passing the new view and its
 * index.
 */
package com.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

/**
 * 逐页切换的视图，切换时通知监听者
 */
public class ViewFlow extends ViewFlipper {

	/** 页面切换监听 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private ViewSwitchListener switchListener;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		this.switchListener = listener;
	}

	@Override
	public void setDisplayedChild(int whichChild) {
		super.setDisplayedChild(whichChild);
		// Notifies after the switch, so the listener gets the new current view; nothing is sent
		// when the flipper has no children.
		if (switchListener != null && getCurrentView() != null) {
			switchListener.onSwitched(getCurrentView(), getDisplayedChild());
		}
	}
}
