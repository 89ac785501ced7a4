/*
 * Result codes 1000–1003 report an OSA call's outcome, below MessageHandlerCode's lowest value,
 * 1008.
 */
package com.renlelio.base.config;

public class OSAResultCode {

    public static final int SCC = 1000;//操作成功

    public static final int FAIL = 1001;//执行失败

    public static final int NET_ERROR = 1002;//网络连接失败

    public static final int CONNET_AIDL_FAIL = 1003;//连接OSA服务失败
}
