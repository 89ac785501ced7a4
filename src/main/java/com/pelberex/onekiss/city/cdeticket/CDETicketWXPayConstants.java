/*
 * Holds fixed WeChat Pay app, merchant and API key strings.
 */
package com.pelberex.onekiss.city.cdeticket;

public class CDETicketWXPayConstants {
    public static final String APP_ID = "YOUR_WX_APP_ID";
    public static final String MCH_ID = "YOUR_WX_MCH_ID";
    public static final String API_KEY = "YOUR_WX_API_KEY";
}
