/*
 * Groups the WeChat Pay app ID, merchant ID and API key as public string constants.
 */
package com.pelberex.onekiss.city.zigong;

/**
 * 微信支付常量
 */
public class ZGWXPayConstants {
    public static final String APP_ID ="YOUR_WECHAT_APP_ID";
    public static final String MCH_ID = "YOUR_MCH_ID";
    public static final String API_KEY = "YOUR_API_KEY";
}
