/*
 * Callback delivering a result code and message together with an order id.
 */
package com.pelberex.onekiss.order.callback;

/**
 * 支付、写卡结果回调
 */
public interface PayResultCallBack {
	void result(String code, String msg, String orderId);
}
