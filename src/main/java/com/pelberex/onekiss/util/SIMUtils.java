/*
 * Turns the telephony SIM state into a user-facing Chinese message. An empty result means the card
 * is ready.
 */
package com.pelberex.onekiss.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMUtils {

	public static final String NO_SIM = "请插入手机SIM卡重启手机后再使用软件";

	public static final String Unknown_SIM = "手机SIM卡未知状态，请检查";

	public static final String PUN_Unlock = "手机SIM卡需要PUN解锁";

	public static final String Network_PIN_Unlock_Unlock = "手机SIM卡需要PIN解锁";

	public static final String Network_PIN_Unlock = "手机SIM卡需要NetworkPIN解锁";

	public static final String OK_SIM = "良好";

	public static String checkSIM(Context context) {
		TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A ready SIM gives "", and every other state, including ones not listed, gives a message.
		// Callers should test for the empty string rather than OK_SIM.
		int simState = mTelephonyManager.getSimState();
		String result = "";
		switch (simState) {
		case TelephonyManager.SIM_STATE_ABSENT://无卡
			result = NO_SIM;
			break;

		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			result = Network_PIN_Unlock;
			break;

		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			// PIN_REQUIRED maps to Network_PIN_Unlock_Unlock, and NETWORK_LOCKED maps to
			// Network_PIN_Unlock, just as the names stand.
			result = Network_PIN_Unlock_Unlock;
			break;

		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			result = PUN_Unlock;
			break;

		case TelephonyManager.SIM_STATE_READY:
			result = "";
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			result = Unknown_SIM;
			break;
		default:
			result = Unknown_SIM;
			break;
		}
		return result;
	}
}
