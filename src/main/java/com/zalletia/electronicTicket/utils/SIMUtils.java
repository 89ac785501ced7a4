/*
 * Translates the current TelephonyManager SIM state into a user-facing message string.
 */
package com.zalletia.electronicTicket.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * sim卡工具类
 */
public class SIMUtils {
    public static final String Unknown_SIM = "手机SIM卡未知状态，请检查";
    public static final String NO_SIM = "请插入手机SIM卡再使用软件";
    public static final String PUN_Unlock = "手机SIM卡需要PUN解锁";
    public static final String Network_PIN_Unlock_Unlock = "手机SIM卡需要PIN解锁";
    public static final String Network_PIN_Unlock = "手机SIM卡需要NetworkPIN解锁";
    public static final String OK_SIM = "良好";

    /**
     * 检查sim卡状态
     */
    public static String checkSIM(Context context) {
        String msg;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (telephonyManager.getSimState()) { // 获取SIM卡状态
		case TelephonyManager.SIM_STATE_UNKNOWN:
			msg = Unknown_SIM;
			break;
		case TelephonyManager.SIM_STATE_ABSENT:
			msg = NO_SIM;
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			msg = PUN_Unlock;
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			msg = Network_PIN_Unlock_Unlock;
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			msg = Network_PIN_Unlock;
			break;
		case TelephonyManager.SIM_STATE_READY:
			// A ready SIM yields the empty string, so callers can treat any non-empty result as a
			// problem to show the user.
			msg = "";
			break;			
		// Any state not listed above gets the same message as the unknown state.
		default:
			msg = Unknown_SIM;
			break;
		}
        return msg;
    }
}
