/*
 * Holds compile-time constants shared across the app: a config store name, string keys for saving
 * and passing values between components, and numeric codes for service types, payment types and
 * request results. Other classes read these fields directly, and since each is a static final
 * primitive or string, callers get the values inlined at compile time, so changing one means
 * recompiling its users.
 */
package com.pelberex.onekiss.constants;

public class CommonConstants {

    public static final boolean isShowLog = true;
    public static final String SP_NAME = "sp_config";
    public static final String MEISHAN_API_KEY =  "YOUR_MEISHAN_API_KEY";

    /**
     * The start-source codes are four-digit strings, not numbers, so their leading zeros are kept
     * and they compare as text.
     */
    public static final String ZG_START_SOURC = "0004";
    public static final String MZT_START_SOURC = "0001";
    public static final String MS_START_SOURC = "0002";

    public static final String CD_ETICKET_START_SOURC = "0003";

    public static final String KEY_CHOOSE_CITY_CODE = "choose_city_code";
    public static final String KEY_CHOOSE_CITY_NAME = "choose_city_name";

    public static final String KEY_TIME_WALLE_TIME = "time_walle_time";
    public static final String KEY_TIME_WALLE = "time_walle";

    public static final String KEY_IS_SKIP = "is_skip";

    /**
     * The four service types take the distinct values 1 to 4.
     */
    public static final int SERVICE_TYPE_ETICKET = 1;
    public static final int SERVICE_TYPE_VCARD = 2;
    public static final int SERVICE_TYPE_RCARD = 3;
    public static final int SERVICE_TYPE_PAYMENT = 4;

    public static final String ACTION="GET_MONEY";

    public static final String KEY_SERVICE_TYPE="service_type";
    public static final String KEY_SERVICE_NAME="service_name";
    public static final String KEY_SERVICE_ID="service_id";

    public static final String KEY_CARD_NO="CardNo";
    public static final String KEY_AUTH_STATE="auth_state";
    public static final String KEY_CARD_BLANCE="blance";
    public static final String KEY_CARD_TAG ="card_tag";
    public static final String KEY_ORDER_TIME="OrderTime";

    public static final String KEY_CKLLECT_FEES_MONEY = "collect fees_money";
    public static final String KEY_CARD_AID = "card_aid";
    public static final String KEY_CENTER_SEQ = "CenterSeq";
    public static final String KEY_ORDER_ID = "OrderId";

    public static final String KEY_METRO_PRICE = "metro_price";
    public static final String KEY_METRO_STATION = "metro_station";
    public static final String KEY_METRO_PRICE_VERSION = "metro_price_version";
    public static final String KEY_METRO_STATION_VERSION = "metro_station_version";

    // 支付方式
    public static final int PAY_TYPE_UNIONPAY=1;
    /**
     * The payment codes are not declared in numeric order: BESTPAY takes 4 while ALIPAY takes 5,
     * so the values 1 to 7 are each used exactly once.
     */
    public static final int PAY_TYPE_CHENGDUBANK=2;
    public static final int PAY_TYPE_WECHATPAY=3;
    public static final int PAY_TYPE_ALIPAY=5;
    public static final int PAY_TYPE_HeBaoPay=6;
    public static final int PAY_TYPE_BESTPAY=4;
    public static final int PAY_TYPE_FUSEPAY=7;

    /**
     * The pay result codes 1000 and 2000 sit apart from the skip codes 1 and 2, so a single result
     * handler can tell all four apart.
     */
    public static final int REQUEST_CODE_SKIP = 1;
    public static final int REQUEST_CODE_AUTH_SKIP = 2;
    public static final int REQUEST_CODE_PAY_SCC = 1000;
    public static final int REQUEST_CODE_PAY_FAIL = 2000;

    public static final String DOWN_CAP_PLUG_URL = "down_cap_plug_url";

}
