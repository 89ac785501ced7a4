/*
 * Callback with a single method that takes no arguments and returns nothing.
 */
package com.pelberex.onekiss.order.callback;

/**
 * 插件安装状态检测回调
 */
public interface CheckInstallCallBack {
	void checkIsInstalled();
}
