/*
 * Holds the application ID, merchant number and API key as static string constants.
 */
package com.pelberex.onekiss.city.guangan;

public class GAWXPayConstants {
	public static final String APP_ID = "YOUR_WX_APP_ID";   // 应用ID
	public static final String MCH_ID = "YOUR_MCH_ID";						// 商户号
	public static final String API_KEY = "YOUR_API_KEY";						// API密钥
}
