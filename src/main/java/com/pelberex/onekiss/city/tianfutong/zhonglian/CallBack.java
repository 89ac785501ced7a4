/*
 * Callback that receives a result code, a message and a TianFuTong object.
 */
package com.pelberex.onekiss.city.tianfutong.zhonglian;

import com.pelberex.onekiss.bean.TianFuTong;

public interface CallBack {
	void result(String code, String msg,TianFuTong tianFuTong);
}
