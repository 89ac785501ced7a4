/*
 * Three public string constants: an app id, a merchant id and an API key, kept apart.
 */
package com.pelberex.onekiss.city.tianfutong.zhonglian;

public class TianFuTongWXPayConstants {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	public static final String MCH_ID = "YOUR_MCH_ID";
	public static final String API_KEY = "YOUR_API_KEY";
}
