package com.cmcc.wallet.nfc.api.core.utils;

/**
 * 公开SDK的一些配置
 */
public final class OpenSdkCfg {

    /**《支持NFC的机型列表》 */
    public static final String SUPPORT_NFC_MACURL = "http://tsm.cmpay.com/html/commons/?m=getmocam&os=Android";
    /** 老的和包的包名 */
    public static final String MOCAM_PACKAGE_NAME = "com.cyber.wallet";
    /** 新的和包的包名 */
    public static final String MOCAM_PACKAGE_NAME_NEW = "com.cmcc.wallet";

    /** 和包SDK入口的内部类 */
    public static final String MOCAM_SDK_ENTRY = MOCAM_PACKAGE_NAME_NEW + ".mocam.activity.SDKEntryActivity";

}
