/*
 * Receives the SCC or FAIL code and the message after a card reload.
 */
package com.pelberex.onekiss.city.tianfutong;

public interface TianFuTongCardUtilsCallBack {
	void result(String code, String msg);
}
