/*
 * Holds the WeChat Pay app ID, merchant ID and API key as string constants.
 */
package com.pelberex.onekiss.city.meishan;

public class MSWXPayConstants {
    /**微信分配的公众号ID*/
    public static final String APP_ID = "YOUR_WX_APP_ID";
    /**微信支付分配的商户ID*/
    public static final String MCH_ID = "YOUR_MCH_ID";
    /**商户密钥*/
    public static final String API_KEY = "YOUR_API_KEY";
}
