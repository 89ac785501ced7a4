/*
 * FragmentActivity base that gives each screen a log tag, an optional initView hook and a required
 * getCurrentActivity accessor.
 */
package com.pelberex.onekiss;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

/**
 * 应用内界面的基类
 */
public abstract class OneKissBaseActivity extends FragmentActivity {

	/**
	 * getClass gives the runtime subclass, so each screen logs under its own class name.
	 */
	protected final String TAG = getClass().getSimpleName();

	/**
	 * 初始化界面，由子类按需实现
	 */
	public void initView() {
	}

	public abstract Activity getCurrentActivity();
}
