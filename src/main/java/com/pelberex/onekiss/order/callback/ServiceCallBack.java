/*
 * Callback with three methods: a final code and message, a percent while work runs, and a success
 * flag once progress ends.
 */
package com.pelberex.onekiss.order.callback;

/**
 * 开通服务的进度与结果回调
 */
public interface ServiceCallBack {
	void result(String code, String msg);

	void onProgressing(int percent);

	void progressFinished(boolean isSuccess);
}
