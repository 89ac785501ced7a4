/*
 * Extends VCard with card-level service data: charge permission, flag and limit, blacklist type
 * and text, deposit, discount rate, protocol address, and price and station parameter versions.
 * These are private fields with getter and setter pairs. The service state and abnormal prompt are
 * public fields of this class, and the overridden accessors below read and write those fields.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class CardInfo extends VCard implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Public and also read by the overrides below, so direct field access and the accessors see
	 * the same value.
	 */
	public int SERVICE_STATE;
	public String ABNORMAL_PROMPT;
	
	
	/**
	 * Blacklist type and text are stored as given; nothing here ties one to the other.
	 */
	private int BLACKLIST_TYPE;
	private String BLACKLIST_INFO;

	// 是否可充值
	private int IS_CHARGE;
	// 充值标记
	private int CHARGE_FLAG;
	// 用户可以圈存的上限
	private int CHARGE_MONEY;
	// 服务协议的URL
	private String SERVICE_PROTOCOL_URL;
	
	// 押金
	private String RCARD_PRICE;
	// 折扣率
	private String DISCOUNT_RATE;	
	//价格参数版本信息
	private String PRICE_PARA_VERSION_ID;
	
	//站点参数版本信息
	private String STATION_PARA_VERSION_ID;
	public String getSTATION_PARA_VERSION_ID() {
		return STATION_PARA_VERSION_ID;
	}

	public void setSTATION_PARA_VERSION_ID(String sTATION_PARA_VERSION_ID) {
		STATION_PARA_VERSION_ID = sTATION_PARA_VERSION_ID;
	}

	public String getPRICE_PARA_VERSION_ID() {
		return PRICE_PARA_VERSION_ID;
	}

	public void setPRICE_PARA_VERSION_ID(String pRICE_PARA_VERSION_ID) {
		PRICE_PARA_VERSION_ID = pRICE_PARA_VERSION_ID;
	}

	public int getIS_CHARGE() {
		return IS_CHARGE;
	}

	public void setIS_CHARGE(int iS_CHARGE) {
		IS_CHARGE = iS_CHARGE;
	}
	
	public int getCHARGE_FLAG() {
		return CHARGE_FLAG;
	}

	public void setCHARGE_FLAG(int cHARGE_FLAG) {
		CHARGE_FLAG = cHARGE_FLAG;
	}
	
	public int getCHARGE_MONEY() {
		return CHARGE_MONEY;
	}

	public void setCHARGE_MONEY(int cHARGE_MONEY) {
		CHARGE_MONEY = cHARGE_MONEY;
	}
	
	public String getSERVICE_PROTOCOL_URL() {
		return SERVICE_PROTOCOL_URL;
	}

	public void setSERVICE_PROTOCOL_URL(String sERVICE_PROTOCOL_URL) {
		SERVICE_PROTOCOL_URL = sERVICE_PROTOCOL_URL;
	}
	
	public String getRCARD_PRICE() {
		return RCARD_PRICE;
	}

	public void setRCARD_PRICE(String rCARD_PRICE) {
		RCARD_PRICE = rCARD_PRICE;
	}
	
	public String getDISCOUNT_RATE() {
		return DISCOUNT_RATE;
	}

	public void setDISCOUNT_RATE(String dISCOUNT_RATE) {
		DISCOUNT_RATE = dISCOUNT_RATE;
	}
	
	public int getBLACKLIST_TYPE() {
		return BLACKLIST_TYPE;
	}

	public void setBLACKLIST_TYPE(int bLACKLIST_TYPE) {
		BLACKLIST_TYPE = bLACKLIST_TYPE;
	}
	
	public String getBLACKLIST_INFO() {
		return BLACKLIST_INFO;
	}

	public void setBLACKLIST_INFO(String bLACKLIST_INFO) {
		BLACKLIST_INFO = bLACKLIST_INFO;
	}

	/**
	 * Overrides the VCard method, so a caller holding a VCard reference gets this class's
	 * SERVICE_STATE field.
	 */
	@Override
	public int getSERVICE_STATE() {
		return SERVICE_STATE;
	}

	@Override
	public void setSERVICE_STATE(int sERVICE_STATE) {
		SERVICE_STATE = sERVICE_STATE;
	}

	/**
	 * Like the state override, this returns this class's public ABNORMAL_PROMPT field to callers
	 * using a VCard reference.
	 */
	@Override
	public String getABNORMAL_PROMPT() {
		return ABNORMAL_PROMPT;
	}

	@Override
	public void setABNORMAL_PROMPT(String aBNORMAL_PROMPT) {
		ABNORMAL_PROMPT = aBNORMAL_PROMPT;
	}

}
