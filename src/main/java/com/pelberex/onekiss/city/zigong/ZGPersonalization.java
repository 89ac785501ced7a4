/*
 * Zigong SIM card personalization that reuses MianYangPersonalization's key update flow, with its
 * singleton pointed at the Zigong server URL.
 */
package com.pelberex.onekiss.city.zigong;

import android.content.Context;

import com.pelberex.onekiss.capPersonalization.PersonalizationCallBack;
import com.pelberex.onekiss.city.mianyang.MianYangPersonalization;
import com.pelberex.onekiss.constants.ServiceUrlConstant;

/**
 * 自贡手机一卡通个人化：与绵阳相同的密钥更新流程，服务器为 zgcardinit
 */
public class ZGPersonalization extends MianYangPersonalization {

	private static ZGPersonalization instance;

	private ZGPersonalization() {
		// Set once here, so every call through the singleton uses the Zigong URL.
		personalizationUrl = ServiceUrlConstant.ZI_GONG_ONE_AND_TOW;
	}

	/**
	 * Synchronized lazy creation; later calls return the same instance.
	 */
	public synchronized static ZGPersonalization instance(Context context) {
		if (instance == null) {
			instance = new ZGPersonalization();
		}
		return instance;
	}

	/**
	 * appletAID 由开通流程检查，密钥更新在辅助安全域与服务应用上进行
	 */
	public void personal(Context context, String auxiliarySecurityDomainAID, String serviceAID, String appletAID,
			String cityCode, String userID, String account, String random, String centerSeq,
			PersonalizationCallBack callBack) {
		// Drops appletAID and forwards the rest to the inherited personal overload.
		personal(context, auxiliarySecurityDomainAID, serviceAID, cityCode, userID, account, centerSeq, random,
				callBack);
	}
}
