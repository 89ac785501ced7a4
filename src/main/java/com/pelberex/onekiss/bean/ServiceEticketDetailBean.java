/*
 * Gathers one service's detail data: identity and display strings, state, type and auth ints,
 * three parallel field sets prefixed MOBILE_, TELECOM_ and UNICOM_, and a list of ETicket. Every
 * accessor reads or writes its field directly, with no validation or copying. Fields are declared
 * in scattered spots among the accessors, which changes nothing at run time. Only APPLET_AID has
 * an initializer; the other Strings and the list start null, and the ints start at 0.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;
import java.util.List;

public class ServiceEticketDetailBean implements Serializable{

	private static final long serialVersionUID = 1L;

	private String SERVICE_NAME;
	public String ABNORMAL_PROMPT;
	/**
	 * SERVICE_STATE and ABNORMAL_PROMPT are public and also have accessors further down. Direct
	 * writes and setter writes hit the same field.
	 */
	public int SERVICE_STATE;
	/**
	 * This is the only initialized field, so getAPPLET_AID returns "" rather than null on a new
	 * instance. That lasts until setAPPLET_AID stores another value, which may itself be null.
	 */
	private String APPLET_AID = "";
	private String CARD_AID;
	private int SERVICE_TYPE;	
	/**
	 * An accessor may come before its field's declaration because Java instance fields are in
	 * scope across the whole class body.
	 */
	public String getSERVICE_PROTOCOL_URL() {
		return SERVICE_PROTOCOL_URL;
	}
	public void setSERVICE_PROTOCOL_URL(String sERVICE_PROTOCOL_URL) {
		SERVICE_PROTOCOL_URL = sERVICE_PROTOCOL_URL;
	}
	private String SERVICE_PROTOCOL_URL;
	
	public int getAUTH_USER_USE() {
		return AUTH_USER_USE;
	}
	public void setAUTH_USER_USE(int aUTH_USER_USE) {
		AUTH_USER_USE = aUTH_USER_USE;
	}
	public int getAUTH_TYPE() {
		return AUTH_TYPE;
	}
	public void setAUTH_TYPE(int aUTH_TYPE) {
		AUTH_TYPE = aUTH_TYPE;
	}
	private String SERVICE_EXPLAIN;
	/**
	 * AUTH_USER_USE and AUTH_TYPE read 0 until set, so callers can't tell an explicit 0 from a
	 * missing value.
	 */
	private int AUTH_USER_USE;

	private int AUTH_TYPE;
	public String getSERVICE_EXPLAIN() {
		return SERVICE_EXPLAIN;
	}
	public void setSERVICE_EXPLAIN(String sERVICE_EXPLAIN) {
		SERVICE_EXPLAIN = sERVICE_EXPLAIN;
	}
	public String getCARD_AID() {
		return CARD_AID;
	}
	public void setCARD_AID(String cARD_AID) {
		CARD_AID = cARD_AID;
	}
	public int getSERVICE_TYPE() {
		return SERVICE_TYPE;
	}
	public void setSERVICE_TYPE(int sERVICE_TYPE) {
		SERVICE_TYPE = sERVICE_TYPE;
	}
	/**
	 * BLACKLIST_INFO's accessors sit near the end of the class, next to those of BLACKLIST_TYPE,
	 * which is declared last.
	 */
	private String BLACKLIST_INFO;
	public String getSERVICE_NAME() {
		return SERVICE_NAME;
	}
	public void setSERVICE_NAME(String sERVICE_NAME) {
		SERVICE_NAME = sERVICE_NAME;
	}
	private int SERVICE_ID;
	public int getSERVICE_ID() {
		return SERVICE_ID;
	}
	public void setSERVICE_ID(int sERVICE_ID) {
		SERVICE_ID = sERVICE_ID;
	}
	private String SERVICE_LOGO;
	public String getSERVICE_LOGO() {
		return SERVICE_LOGO;
	}
	public void setSERVICE_LOGO(String sERVICE_LOGO) {
		SERVICE_LOGO = sERVICE_LOGO;
	}
	private String MOBILE_CAP_URL;
	public String getMOBILE_CAP_URL() {
		return MOBILE_CAP_URL;
	}
	public void setMOBILE_CAP_URL(String mOBILE_CAP_URL) {
		MOBILE_CAP_URL = mOBILE_CAP_URL;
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
	/**
	 * Each value in the MOBILE_, TELECOM_ and UNICOM_ sets is set independently. No code in this
	 * class picks one set over another; callers do that.
	 */
	private String TELECOM_CAP_URL;
	private String UNICOM_CAP_URL;
	private String SERVICE_EQM_TYPE;
	public String getSERVICE_EQM_TYPE() {
		return SERVICE_EQM_TYPE;
	}
	public void setSERVICE_EQM_TYPE(String sERVICE_EQM_TYPE) {
		SERVICE_EQM_TYPE = sERVICE_EQM_TYPE;
	}
	/**
	 * This list starts null, so callers must check before iterating. seteTickets keeps the given
	 * reference, so later changes by the caller show through geteTickets, and the reverse also
	 * holds.
	 */
	private List<ETicket> eTickets;
	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<ETicket> geteTickets() {
		return eTickets;
	}
	public void seteTickets(List<ETicket> eTickets) {
		this.eTickets = eTickets;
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
	public int getIF_OPEN() {
		return IF_OPEN;
	}
	public void setIF_OPEN(int iF_OPEN) {
		IF_OPEN = iF_OPEN;
	}
	private String MOBILE_SE_DOMAIN;
	private String TELECOM_SE_DOMAIN;
	private String UNICOM_SE_DOMAIN;
	/**
	 * IF_OPEN, like the other ints here, defaults to 0 and accepts any int; no range is enforced.
	 */
	private int IF_OPEN;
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
	public String getAPPLET_AID() {
		return APPLET_AID;
	}
	public void setAPPLET_AID(String aPPLET_AID) {
		APPLET_AID = aPPLET_AID;
	}
	private String SERVICE_INSTR_URL;
	public String getSERVICE_INSTR_URL() {
		return SERVICE_INSTR_URL;
	}
	public void setSERVICE_INSTR_URL(String sERVICE_INSTR_URL) {
		SERVICE_INSTR_URL = sERVICE_INSTR_URL;
	}
	/**
	 * USER_WHITELIST_STATE and BLACKLIST_TYPE are plain ints with no range check. Whatever the
	 * setter receives is kept.
	 */
	private int USER_WHITELIST_STATE;
	public int getUSER_WHITELIST_STATE() {
		return USER_WHITELIST_STATE;
	}
	public void setUSER_WHITELIST_STATE(int uSER_WHITELIST_STATE) {
		USER_WHITELIST_STATE = uSER_WHITELIST_STATE;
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
	 * Declared last but used by getBLACKLIST_TYPE and setBLACKLIST_TYPE above, which works because
	 * declaration order doesn't matter.
	 */
	private int BLACKLIST_TYPE;
}
