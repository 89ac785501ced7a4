/*
 * Callback that receives only a result code and a message.
 */
package com.pelberex.onekiss.city.tianfutong;

public interface TianFuTongCardRechargeCallBack {
	void result(String code, String msg);
}
