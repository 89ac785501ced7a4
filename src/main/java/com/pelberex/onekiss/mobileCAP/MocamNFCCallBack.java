package com.pelberex.onekiss.mobileCAP;

/**
 * 
 * 类描述：移动安全下载callback
 */ 
public interface MocamNFCCallBack {
	
	/**
	 * 
	 * 方法描述：结果回调
	 * @param code SCC 成功 ，FAIL 失败或异常
	 * @param msg 返回消息提示信息
	 */
	public void result(String code,String msg);
	
	public void reg(String code,String msg);
}
