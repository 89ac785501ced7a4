package com.pelberex.onekiss.net;

public enum ErrorWarmingShowType{
	/**
	 * 网络问题
	 */
	Network,
	/**
	 * 服务器出现问题
	 */
	Service,
	/**
	 * 一般性的错误信息
	 */
	Nomal;
	
}
