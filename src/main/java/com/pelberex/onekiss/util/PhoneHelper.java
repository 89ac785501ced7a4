/*
 * Reads SIM and device identifiers through one shared TelephonyManager held by a lazily created
 * singleton. The getters turn a null or empty number or IMSI into an empty string, and
 * getOperatorInformation maps IMSI prefixes to this class's three operator codes.
 */
package com.pelberex.onekiss.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.common.uitl.StringUtils;

public class PhoneHelper {
	public static final String Mobile="0000";
	public static final String Unicom="0001";
	public static final String Telecom="0002";
	
	
	/**
	 * The first Context passed to instance() creates the TelephonyManager, and later calls ignore
	 * their argument. The null check has no synchronization.
	 */
	private static PhoneHelper instance;
	private TelephonyManager telManager;
	private PhoneHelper(Context context) {
		telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static PhoneHelper instance(Context context) {
		if (instance == null) {
			instance = new PhoneHelper(context);
		}
		return instance;
	}
	/**
	 * 获取ICCID（SIM卡序列号）
	 * @return
	 */
	public String getICCID() {
		String simSerNo = telManager.getSimSerialNumber();
		// Logs only whether the serial is present, never its value.
		MyLog.print("simSerNo--->" + (StringUtils.isEmpty(simSerNo) ? "empty" : "present"));
		if(StringUtils.isEmpty(simSerNo)){
			simSerNo = "";
		}
		return simSerNo;
	}
	
	/**
	 * 获取IMEI
	 * @return
	 */
	public String getIMEI() {
		// Returns the platform value unchanged, so the result may be null.
		return telManager.getDeviceId();
	}
	
	/**
	 * 获取电话号码
	 * @return
	 */
	public String getPhoneNumber(){
		String numer=telManager.getLine1Number();
		if(numer==null||numer.equals("")){
			numer="";
		}
		return numer;
	}
	
	/**
	 * 获取IMSI
	 * @return
	 */
	public String getSubscriberId(){
		String imsi=telManager.getSubscriberId();
		if(imsi==null||imsi.equals("")){
			imsi="";
		}
		return imsi;
	}
	
	/**
	 * 获得手机运营商信息
	 * @return
	 */
	public String getOperatorInformation(){
		// An empty or null IMSI maps to Mobile. A prefix such as "46001" maps to Unicom. An IMSI
		// that matches no listed prefix, for example one starting "46005", is returned unchanged,
		// so callers can get the raw IMSI rather than one of the three codes.
		String imsi=telManager.getSubscriberId();
		if(imsi==null||imsi.equals("")){
			imsi=PhoneHelper.Mobile;
			return imsi;
		}
		if(imsi.startsWith("46000")||imsi.startsWith("46002")||imsi.startsWith("46007")){
			imsi=PhoneHelper.Mobile;
		}else if(imsi.startsWith("46001")){
			imsi=PhoneHelper.Unicom;
		}else if(imsi.startsWith("46003")||imsi.startsWith("46011")){
			imsi=PhoneHelper.Telecom;
		}
		return imsi;
		
		
	}
}
