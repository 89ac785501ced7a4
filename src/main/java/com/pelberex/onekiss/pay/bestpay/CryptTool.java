/*
 * Returns the MD5 of a string's UTF-8 bytes as upper-case hex, by upper-casing the lower-case
 * output of MD5.getMessageDigest.
 */
package com.pelberex.onekiss.pay.bestpay;

import com.pelberex.onekiss.pay.wxpay.MD5;

/**
 * 加密工具（MD5 由 pay.wxpay.MD5 计算）
 */
public class CryptTool {

	public static String md5Digest(String src) throws Exception {
		return MD5.getMessageDigest(src.getBytes("UTF-8")).toUpperCase();
	}
}
