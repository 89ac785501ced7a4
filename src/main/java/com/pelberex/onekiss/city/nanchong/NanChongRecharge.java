/*
 * Nanchong bus card recharge as a lazily created singleton: it overrides CityCardRecharge hooks so
 * that card writes go through NanChongCpuCardWriter and the server's load time lands in the static
 * buyTime.
 */
package com.pelberex.onekiss.city.nanchong;

import android.nfc.Tag;

import com.pelberex.onekiss.city.CityCardRecharge;

/**
 * 南充公交卡充值：共同流程见 CityCardRecharge；南充写卡器
 */
public class NanChongRecharge extends CityCardRecharge {

	/** 服务器的圈存时间，用于显示充值时间 */
	public static String buyTime = "";

	private static NanChongRecharge instance;

	private NanChongRecharge() {
	}

	/**
	 * Synchronized so concurrent first calls still yield one instance.
	 */
	public synchronized static NanChongRecharge instance() {
		if (instance == null) {
			instance = new NanChongRecharge();
		}
		return instance;
	}

	@Override
	protected String nfcInitRecharge(String AID, String apdu, Tag tag) {
		return NanChongCpuCardWriter.getInstance().initRecharge(AID, apdu, tag);
	}

	@Override
	protected String nfcRecharge(String AID, String creditApdu, Tag tag) {
		return NanChongCpuCardWriter.getInstance().Recharge(AID, creditApdu, tag);
	}

	@Override
	protected void setBuyTime(String transTime) {
		buyTime = transTime;
	}
}
