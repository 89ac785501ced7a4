/*
 * Holds names, ids, state and type codes, and image and download strings, with getter/setter pairs
 * that pass values in and out unchanged and unchecked. Several fields are public and also have
 * accessors. A direct write and a setter write reach the same field, so either path can change the
 * object.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class ServiceBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String SERVICE_NAME;
	/**
	 * ABNORMAL_PROMPT, SERVICE_STATE, SERVICE_PIC, PACKAGE_NAME and APK_URL are public, while the
	 * rest are private. Their getters return the field directly either way.
	 */
	public String ABNORMAL_PROMPT;
	private String CARD_AID;
	public int SERVICE_STATE;
	public String SERVICE_PIC;
	public String PACKAGE_NAME;
	public String APK_URL;
	private String SERVICE_EQM_TYPE;
	/**
	 * SERVICE_ID, SERVICE_STATE and SERVICE_TYPE are ints that read 0 when never set. The String
	 * fields read null, since none has an initializer.
	 */
	private int SERVICE_ID;
	private String SERVICE_LOGO;
	private int SERVICE_TYPE;
	public String getCARD_AID() {
		return CARD_AID;
	}
	public void setCARD_AID(String cARD_AID) {
		CARD_AID = cARD_AID;
	}
	public String getSERVICE_NAME() {
		return SERVICE_NAME;
	}
	public void setSERVICE_NAME(String sERVICE_NAME) {
		SERVICE_NAME = sERVICE_NAME;
	}
	public int getSERVICE_ID() {
		return SERVICE_ID;
	}
	public void setSERVICE_ID(int sERVICE_ID) {
		SERVICE_ID = sERVICE_ID;
	}
	public String getSERVICE_LOGO() {
		return SERVICE_LOGO;
	}
	public void setSERVICE_LOGO(String sERVICE_LOGO) {
		SERVICE_LOGO = sERVICE_LOGO;
	}
	public int getSERVICE_TYPE() {
		return SERVICE_TYPE;
	}
	public void setSERVICE_TYPE(int sERVICE_TYPE) {
		SERVICE_TYPE = sERVICE_TYPE;
	}
	public String getSERVICE_EQM_TYPE() {
		return SERVICE_EQM_TYPE;
	}
	public void setSERVICE_EQM_TYPE(String sERVICE_EQM_TYPE) {
		SERVICE_EQM_TYPE = sERVICE_EQM_TYPE;
	}
	public int getSERVICE_STATE() {
		return SERVICE_STATE;
	}
	public void setSERVICE_STATE(int sERVICE_STATE) {
		SERVICE_STATE = sERVICE_STATE;
	}
	public String getABNORMAL_PROMPT() {
		return ABNORMAL_PROMPT;
	}
	public void setABNORMAL_PROMPT(String aBNORMAL_PROMPT) {
		ABNORMAL_PROMPT = aBNORMAL_PROMPT;
	}
	public String getAPK_URL() {
		return APK_URL;
	}
	public void setAPK_URL(String aPK_URL) {
		APK_URL = aPK_URL;
	}
	public String getPACKAGE_NAME() {
		return PACKAGE_NAME;
	}
	public void setPACKAGE_NAME(String pACKAGE_NAME) {
		PACKAGE_NAME = pACKAGE_NAME;
	}
	public String getSERVICE_PIC() {
		return SERVICE_PIC;
	}
	public void setSERVICE_PIC(String sERVICE_PIC) {
		SERVICE_PIC = sERVICE_PIC;
	}
	
	
	
	
	
}
