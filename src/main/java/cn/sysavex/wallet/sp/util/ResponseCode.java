/*
 * Holds integer result codes shared across the wallet code, plus one static error text. The fields
 * are public and non-final, so any class can reassign them.
 */
package cn.sysavex.wallet.sp.util;

public class ResponseCode {

    /**
     * 公共返回码
     */
    // 成功
    public static int SUCCESS = 1000;
    // 失败
    public static int FAIL = 1001;
    // 网络错误
    public static int NETWORK_ABNORMAL = 1002;
    // AIDL服务异常
    public static int AIDL_ABNORMAL = 1003;
    // authcode已经过期
    public static int AUTHCODE_OVERDUE = 1004;
    // 无权限
    public static int NO_AUTHORITY = 1005;
    // 应用与嵌入式卡连接失败
    public static int APP_CONNECT_CARD_FAIL = 1006;
    // authCode错误（用于与卡通讯时发现authCode错误）
    public static int AUTHCODE_ERROR = 1007;
    // 手机没插卡
    public static int NO_SIM_CARD = 1008;
    // 手机卡不是联通卡
    public static int NO_UNICOM_CARD = 1009;
    // AUTHCODE文件异常（不存在或文件中内容不符合要求）
    public static int AUTHCODE_FILE_EXCEPTION = 1010;
    // authcode免费点数用完
    public static int AUTHCODE_FREE_OUT = 1011;
    //服务器访问超时
    public static int SERVICE_TIME_OUT = 1012;
    //tsm后台无响应
    public static int TSM_NO_RESPONSE = 1013;
    // 未知错误
    public static int UNKNOWN = 9999;
    
    /**
     * ApkDownloadTask writes a detail text here just before calling fail with FAIL or
     * TSM_NO_RESPONSE; the NETWORK_ABNORMAL path leaves the previous value in place.
     */
    public static String ERROR_INFO = null;
    
}
