package com.common.view.wheel;

/**
 *说明：
 * 滚轮滚动监听类
 */
public interface OnWheelScrollListener {

	/**
	 * 开始滚动
	 * @param wheel The wheel view.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * 滚动结束
	 * @param wheel The wheel view.
	 */
	void onScrollingFinished(WheelView wheel);
}
