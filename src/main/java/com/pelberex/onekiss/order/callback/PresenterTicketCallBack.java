/*
 * Callback delivering only a result code and a message.
 */
package com.pelberex.onekiss.order.callback;

/**
 * 领取赠票结果回调
 */
public interface PresenterTicketCallBack {
	void result(String code, String msg);
}
