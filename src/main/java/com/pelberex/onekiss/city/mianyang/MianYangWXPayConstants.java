/*
 * Holds three WeChat Pay settings, the payment key, merchant number and open-platform app ID, as
 * public constants.
 */
package com.pelberex.onekiss.city.mianyang;

public class MianYangWXPayConstants {
    /**
     * 微信开放平台和商户约定的支付密钥
     */
    public static final String API_KEY = "YOUR_API_KEY";

    /**
     * 商户号
     */
    public static final String MCH_ID = "YOUR_MCH_ID";

    /**
     * 微信开放平台的APP_ID
     */
    public static final String APP_ID = "YOUR_APP_ID";
}
