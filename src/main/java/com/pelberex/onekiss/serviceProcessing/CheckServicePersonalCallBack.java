package com.pelberex.onekiss.serviceProcessing;

/**
 * 异构用户服务回调
 * 
 *
 */
public interface CheckServicePersonalCallBack {

	/**异构用户状态回调
	 * 
	 */
	void exist(boolean isExist);
}
