/*
 * Holds three string constants, an app id, a merchant number and an API key, for other code to
 * read.
 */
package com.pelberex.onekiss.city.nanchong;

public class NanChongWXPayConstants {
    public static final String APP_ID = "YOUR_APP_ID"; // APPID
    public static final String MCH_ID = "YOUR_MCH_ID"; // 商户号
    public static final String API_KEY = "YOUR_API_KEY"; // API秘钥
}
