/*
 * Holds three public string constants: an app id, a merchant id and an API key.
 */
package com.pelberex.onekiss.city.mianyang;

public class MYWXPayConstants {
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String MCH_ID = "YOUR_MCH_ID";
	/**
	 * API密钥
	 */
	public static final String API_KEY = "YOUR_API_KEY";
}
