/*
 * Holds one message record: a type, text, service ids, SE domains and service addresses for
 * MOBILE, TELECOM and UNICOM, a package name, and order details, each behind a getter and setter.
 * The int fields default to 0 and most strings default to null. APPLET_AID and the three service
 * address strings start empty instead, so a null check gives different answers across fields.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class NoReciveTicketMsg implements Serializable{

	private static final long serialVersionUID = 1L;
	
	// 信息类型
	private int TYPE;			
	private String INFO;		//信息
	/**
	 * Starts empty, unlike CARD_AID below, which starts as null.
	 */
	private String APPLET_AID="";		//服务ID
	private String MOBILE_SE_DOMAIN;//移动SE域名
	private String TELECOM_SE_DOMAIN;//电信SE域名
	private String UNICOM_SE_DOMAIN;//联通SE域名
	private String MOBILE_CAP_UR="";//移动充值服务地址
	private String TELECOM_CAP_URL="";//电信充值服务地址
	private String UNICOM_CAP_URL="";//联通充值服务地址
	private String CARD_AID;//卡片服务ID

	private String PACKAGE_NAME;//批量包名
	
	/**
	 * SERVICE_ID, ORDER_AMT and ID are ints, so an unset value reads as 0 rather than null.
	 */
	private int SERVICE_ID; //业务ID
	private int ORDER_AMT;  //活动价格
	/**
	 * CREATE_TIME is kept as a string, so no date parsing or validation happens in this class.
	 */
	private String CREATE_TIME;//订单创建时间
	private String ORDER_ID;//订单号
	private int ID;		//唯一ID
	
	/**
	 * The accessors do no checks or conversion; the setters store nulls and any int as given.
	 */
	public int getSERVICE_ID() {
		return SERVICE_ID;
	}
	public void setSERVICE_ID(int sERVICE_ID) {
		SERVICE_ID = sERVICE_ID;
	}
	public int getORDER_AMT() {
		return ORDER_AMT;
	}
	public void setORDER_AMT(int oRDER_AMT) {
		ORDER_AMT = oRDER_AMT;
	}

	public String getCARD_AID() {
		return CARD_AID;
	}
	public void setCARD_AID(String cARD_AID) {
		CARD_AID = cARD_AID;
	}
	public String getMOBILE_SE_DOMAIN() {
		return MOBILE_SE_DOMAIN;
	}
	public void setMOBILE_SE_DOMAIN(String mOBILE_SE_DOMAIN) {
		MOBILE_SE_DOMAIN = mOBILE_SE_DOMAIN;
	}
	public String getTELECOM_SE_DOMAIN() {
		return TELECOM_SE_DOMAIN;
	}
	public void setTELECOM_SE_DOMAIN(String tELECOM_SE_DOMAIN) {
		TELECOM_SE_DOMAIN = tELECOM_SE_DOMAIN;
	}
	public String getUNICOM_SE_DOMAIN() {
		return UNICOM_SE_DOMAIN;
	}
	public void setUNICOM_SE_DOMAIN(String uNICOM_SE_DOMAIN) {
		UNICOM_SE_DOMAIN = uNICOM_SE_DOMAIN;
	}
	public String getAPPLET_AID() {
		return APPLET_AID;
	}
	public void setAPPLET_AID(String aPPLET_AID) {
		APPLET_AID = aPPLET_AID;
	}
	
	public String getPACKAGE_NAME() {
		return PACKAGE_NAME;
	}
	public void setPACKAGE_NAME(String pACKAGE_NAME) {
		PACKAGE_NAME = pACKAGE_NAME;
	}
	public String getORDER_ID() {
		return ORDER_ID;
	}
	public void setORDER_ID(String oRDER_ID) {
		ORDER_ID = oRDER_ID;
	}
	public String getCREATE_TIME() {
		return CREATE_TIME;
	}
	public void setCREATE_TIME(String cREATE_TIME) {
		CREATE_TIME = cREATE_TIME;
	}
	public String getINFO() {
		return INFO;
	}
	public void setINFO(String iNFO) {
		INFO = iNFO;
	}
	public int getTYPE() {
		return TYPE;
	}
	public void setTYPE(int tYPE) {
		TYPE = tYPE;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getMOBILE_CAP_UR() {
		return MOBILE_CAP_UR;
	}
	public void setMOBILE_CAP_UR(String mOBILE_CAP_UR) {
		MOBILE_CAP_UR = mOBILE_CAP_UR;
	}
	public String getTELECOM_CAP_URL() {
		return TELECOM_CAP_URL;
	}
	public void setTELECOM_CAP_URL(String tELECOM_CAP_URL) {
		TELECOM_CAP_URL = tELECOM_CAP_URL;
	}
	public String getUNICOM_CAP_URL() {
		return UNICOM_CAP_URL;
	}
	public void setUNICOM_CAP_URL(String uNICOM_CAP_URL) {
		UNICOM_CAP_URL = uNICOM_CAP_URL;
	}
	
	
}
