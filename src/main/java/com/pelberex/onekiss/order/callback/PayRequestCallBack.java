/*
 * Callback delivering a result code and message together with a PayRequestResponse.
 */
package com.pelberex.onekiss.order.callback;

import com.pelberex.onekiss.bean.PayRequestResponse;

/**
 * 支付请求结果回调
 */
public interface PayRequestCallBack {
	void result(String code, String msg, PayRequestResponse response);
}
