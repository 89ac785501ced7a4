package com.pelberex.onekiss.serviceProcessing;

/**
 * 异构用户服务回调
 * 
 *
 */
public interface CheckServiceExistCallBack {

	/**异构用户状态回调
	 * 
	 */
	public void exist(boolean isExist);
}
