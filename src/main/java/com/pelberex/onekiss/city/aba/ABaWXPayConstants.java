package com.pelberex.onekiss.city.aba;

/**
 * javac inlines static final String literals, so code that uses them must be recompiled after a
 * change.
 */
public class ABaWXPayConstants {
	/**
	 * 微信开放平台 和 商户中心 设置的应用ID
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * 微信开放平台和商户中心设置的密钥Key
	 * <br/>
	 * API密钥清参照附录“商户API第三方接入密钥”生成方法进行设定。
	 */
	public static final String API_KEY = "YOUR_WECHAT_API_KEY";

	/**
	 * 微信商户号
	 * <br/>
	 * 商家要在微信支付平台注册商户之后，获得商户号
	 */
	public static final String MCH_ID = "YOUR_WECHAT_MCH_ID";
}
