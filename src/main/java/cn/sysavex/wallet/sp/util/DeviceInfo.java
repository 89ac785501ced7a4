/*
 * Keeps the Context given at construction and, on each getIMEI call, fetches TelephonyManager and
 * returns its device ID.
 */
package cn.sysavex.wallet.sp.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceInfo {
	private Context context;

	public DeviceInfo(Context c) {
		context = c;
	}

	public String getIMEI() {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);  
		return tm.getDeviceId();  
	}
}
