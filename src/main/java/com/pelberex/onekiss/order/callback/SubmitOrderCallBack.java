/*
 * Callback delivering a result code and message together with a SubmitOrderResponse.
 */
package com.pelberex.onekiss.order.callback;

import com.pelberex.onekiss.bean.SubmitOrderResponse;

/**
 * 提交订单结果回调
 */
public interface SubmitOrderCallBack {
	void result(String code, String msg, SubmitOrderResponse response);
}
