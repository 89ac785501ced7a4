package com.pelberex.onekiss.mobileCAP;

/**
 * 类描述：移动安全下载callback
 */
public interface MobileCAPToolCallBack {
	/**
	 * 
	 * 方法描述：结果回调
	 * @param code 0000 成功 ，其他 失败或异常
	 * @param msg
	 */
	public void result(String code,String msg);
}
