package com.common.view.wheel;

/**
 *说明：
 * 滚轮适配器
 */
public interface WheelAdapter {


	/**
	 * 获取条目数
	 */
	public int getItemsCount();


	/**
	 * 获取索引字符串
	 * 
	 */
	public String getItem(int index);


	/**
	 * 获取最大长度
	 * 
	 */
	public int getMaximumLength();
}
