/*
 * Builds PopupWindow instances that are focusable, dismiss on an outside touch, and pan the window
 * to make room for the soft keyboard. The factories differ only in their background and animation.
 */
package com.pelberex.onekiss.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.pelberex.onekiss.R;

public class PopupWindowUtils {
	
	/**
	 * The resourseBg argument is not read here, and the window gets an empty BitmapDrawable
	 * background.
	 */
	public static PopupWindow popupWindow(Context context, View contentView, int resourseBg, int height, int Width) {
		PopupWindow mWindow = new PopupWindow(context);
		// PopupWindow needs a non-null background for outside touches to dismiss it.
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setHeight(height);
		mWindow.setWidth(Width);
		mWindow.setOutsideTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setContentView(contentView);
		// Together with setFocusable, this lets fields inside contentView bring up the keyboard,
		// and ADJUST_PAN shifts the window instead of resizing it.
		mWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		return mWindow;
	}

	/**
	 * 带点缩放动画的PopupWindow
	 */
	public static PopupWindow popupWindowWithAnimation(Context context, View contentView, int resourseBg, int height, int Width) {
		PopupWindow mWindow = new PopupWindow(context);
		mWindow.setBackgroundDrawable(context.getResources().getDrawable(resourseBg));
		mWindow.setAnimationStyle(R.style.mystyle);
		mWindow.setHeight(height);
		mWindow.setWidth(Width);
		mWindow.setOutsideTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setContentView(contentView);
		mWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		return mWindow;
	}

	/**
	 * Configured the same way as popupWindow, with no background resource parameter and no
	 * animation style set here.
	 */
	public static PopupWindow popupWindowWithAnimationFade(Context context, View contentView, int height, int Width) {
		PopupWindow mWindow = new PopupWindow(context);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setHeight(height);
		mWindow.setWidth(Width);
		mWindow.setOutsideTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setContentView(contentView);
		mWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		return mWindow;
	}
	
	/**
	 * Also gets an empty BitmapDrawable background. Setting it after the height changes nothing,
	 * since the two setters do not depend on each other.
	 */
	public static PopupWindow popupWindowWithNoBg(Context context,View contenView,int height,int width){
		PopupWindow mWindow = new PopupWindow(context);
		mWindow.setHeight(height);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setWidth(width);
		mWindow.setOutsideTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setContentView(contenView);
		mWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		return mWindow;
	}
}
