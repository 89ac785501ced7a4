/*
 * Static helpers return the device ID, subscriber ID and SIM serial from one lazily cached
 * TelephonyManager, plus Build.MODEL. ApkDownloadTask appends the result of getIccid to its
 * download URL.
 */
package cn.sysavex.wallet.sp.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 手机信息 <br>
 * 提供手机信息获取功能
 * 可获取手机IMEI信息
 * 获取IMSI信息
 * 获取iccid
 * 获取手机型号
 */
public class PhoneInformation {
	private static TelephonyManager telephonyManager = null;

	/**
	 * 初始化手机管理器
	 * 
	 * @param context
	 *            当前context
	 */
	private static void initTelephonyManager(Context context) {
		// Once a lookup returns a non-null manager it is kept, so the context passed on later
		// calls is ignored.
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE); // 取出TelephonyManager
		}
	}

	/**
	 * 返回手机IMEI
	 * 
	 * @return IMEI
	 */
	public static String getIMEI(Context context) {
		initTelephonyManager(context);
		return telephonyManager.getDeviceId();
	}

	/**
	 * 获取SIM的IMSI码
	 * 
	 * @return IMSI
	 */
	public static String getIMSI(Context context) {
		initTelephonyManager(context);
		return telephonyManager.getSubscriberId();
	}

	public static String getIccid(Context context) {
		initTelephonyManager(context);
		return telephonyManager.getSimSerialNumber();
	}
	
	public static String getphoneModel() {
		return Build.MODEL;
	}
}
