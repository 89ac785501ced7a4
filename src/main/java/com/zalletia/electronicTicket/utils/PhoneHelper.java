/*
 * Wraps the TelephonyManager to read SIM and device identifiers and to classify the subscriber's
 * carrier as one of three code strings. A single shared instance is created lazily from the first
 * Context passed to instance, and later calls reuse it whatever Context they pass.
 */
package com.zalletia.electronicTicket.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneHelper {

	public final static String Mobile = "0000";
	public final static String Unicom = "0001";
	public final static String Telecom = "0002";
	private static PhoneHelper instance = null;
	private TelephonyManager telManager = null;

	private PhoneHelper(Context context) {
		telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	public static PhoneHelper instance(Context context){
		if(instance == null){
			instance = new PhoneHelper(context);
		}
		return instance;
	}
	/**
	 * 获取iccid
	 */
	public String getICCID() {
		return telManager.getSimSerialNumber();
	}

	/**
	 * 获取IMEI
	 */
	public String getIMEI() {
		return telManager.getDeviceId();
	}

	/**
	 * 获取IMSI
	 */
	public String getIMSI() {
		return telManager.getSubscriberId();
	}

	/**
	 * 获取手机号码
	 */
	public String getPhoneNumber() {
		// A null number is turned into the empty string, so callers get a non-null result.
		String phone = telManager.getLine1Number();
		if (phone == null || phone.equals("")) {
			phone = "";
		}
		return phone;
	}
	/**
	 * 获取运营商信息
	 * @return
	 * 0000--移动
	 * 0001--联通
	 * 0002--电信
	 */
	public String getSubscriberId() {
		// Classification works by IMSI prefix. A missing or empty IMSI defaults to the Mobile
		// code. An IMSI that matches none of the listed prefixes falls through and is returned as
		// the raw IMSI instead of a code.
		String imsi = telManager.getSubscriberId();
		if (imsi == null || imsi.equals("")) {
			imsi = Mobile;
		} else if(imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")){
			imsi = Mobile;
		} else if(imsi.startsWith("46001")){
			imsi = Unicom;
		} else if(imsi.startsWith("46003") || imsi.startsWith("46011")){
			imsi = Telecom;
		}
		return imsi;
	}
}
