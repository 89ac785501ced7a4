/*
 * Reads the default display's pixel size and density into static fields and derives scale ratios
 * against a 320x480 baseline, which other code reads back through the static fields and getters.
 * getScreenSize only records width, height and densityDpi. setSize and resetSize also recompute
 * hRate, vRate and fontRate, so the ratios stay at 1.0 until one of them runs. setLayoutParams
 * uses the stored width, so a size call must come first.
 */
package com.pelberex.onekiss.util;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

public class ScreenAdapter {
	public final static int standWidth=320;//标准屏幕宽度
	public static int standHeight=480;//标准屏幕高度
	
	public final static float standFontSize=14;//标准屏幕字体大小
	public static float vRate=1.0f;//竖屏下压缩size的比率
	public static float hRate=1.0f;//横屏下压缩size的比率
	/**
	 * Changed only in the non-baseline branch of setSize or resetSize, where it is set equal to
	 * hRate.
	 */
	public static float fontRate=1.0f;//字体的调整比率
	private static int width;//屏幕宽
	private static int height;//屏幕高
	public static int densityDp=0;
	
	public static int getDensityDp() {
		return densityDp;
	}

	public static void setDensityDp(int densityDp) {
		ScreenAdapter.densityDp = densityDp;
	}

	public static int getHeight() {
		return height;
	}

	public static void setHeight(int height) {
		ScreenAdapter.height = height;
	}
	public static int getWidth() {
		return width;
	}

	public static void setWidth(int width) {
		ScreenAdapter.width = width;
	}

	/**
	 * 初始化屏幕全局信息
	 * 
	 * @param activity
	 */
	public static void getScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		setWidth(dm.widthPixels);
		setDensityDp(dm.densityDpi);
		setHeight(dm.heightPixels);
	}
	
	public static void setSize(final Activity activity){
		Rect frame = new Rect();
		DisplayMetrics dm =new DisplayMetrics();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		setWidth(dm.widthPixels);
		setHeight(dm.heightPixels);
		ScreenAdapter.getScreenDpi(activity);
		hRate=1.0f;
		vRate=1.0f;
		// An exact 320x480 display keeps both ratios at 1.0 and leaves fontRate at its previous
		// value. Otherwise, for a 720x1280 display, vRate = 1280/480 ≈ 2.67 and hRate = fontRate =
		// 720/320 = 2.25.
		if(dm.widthPixels==320&&dm.heightPixels==standHeight){
			hRate=1.0f;
			vRate=1.0f;
		}else{ 
			vRate=(float) ((getHeight())*1.0/(standHeight));
			hRate=(float) (getWidth()*1.0/standWidth);
			fontRate=hRate;
		}
	}
	
	public static int getScreenDpi(Activity activity){
		DisplayMetrics metric = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
	    ScreenAdapter.densityDp = metric.densityDpi;
	    setDensityDp(densityDp);
		return densityDp;
	}
	
	/**
	 * 高度和宽度根据屏幕的尺寸而定
	 * @param activity
	 */
	public static void resetSize(final Activity activity){
		Rect frame = new Rect();
		int contentTop = 0;
		DisplayMetrics dm =new DisplayMetrics();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		setWidth(dm.widthPixels);
		setHeight(dm.heightPixels);
		if(dm.widthPixels==320&&dm.heightPixels==standHeight){
			hRate=1.0f;
			vRate=1.0f;
		}else{ 
			// Divides by 480 - 75 = 405 rather than 480, so vertical scaling is larger than in
			// setSize: a height of 1280 gives about 3.16 instead of 2.67.
			vRate=(float) ((getHeight()-contentTop)*1.0/(standHeight-75));
			hRate=(float) (getWidth()*1.0/standWidth);
			fontRate=hRate;
		}
	}
	
	/**
	 * 重新设置布局宽度,高度按宽度等比缩放,注意设定父控件的布局的TYPE是LinearLayout
	 * 
	 * @param view
	 * @param oldW
	 *            原始宽度
	 * @param oldH
	 *            原始高度
	 */
	public static void setLayoutParams(View view, int oldW, int oldH) {
		// The parent's params must be LinearLayout.LayoutParams, or this cast throws
		// ClassCastException.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
		// Scales the height by the factor that takes oldW to the screen width, in integer
		// arithmetic: width 720, oldW 320 and oldH 100 give 720*100/320 = 225. A zero oldW throws
		// ArithmeticException.
		lp.height = ScreenAdapter.getWidth() * oldH / oldW;
		lp.width = ScreenAdapter.getWidth();
		view.setLayoutParams(lp);
	}
}
