/*
 * Serializable details of one e-ticket service: service id, state and abnormal prompt, whitelist
 * and blacklist data, instruction and logo addresses, card number, card AID and the list of
 * ETicket offers. The state and prompt are public fields whose accessors read the same fields. The
 * other fields are private.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;
import java.util.List;

public class ETicketDetail implements Serializable {
	 
	private static final long serialVersionUID = 1L;
	
	private int SERVICE_ID;
	/**
	 * Public, so code may set it directly or through setABNORMAL_PROMPT; both change this one
	 * field.
	 */
	public String ABNORMAL_PROMPT; 
	private int USER_WHITELIST_STATE;
	private int BLACKLIST_TYPE;
	private String BLACKLIST_INFO;
	private String SERVICE_INSTR_URL;
	private String SERVICE_LOGO;	
	/**
	 * Public like ABNORMAL_PROMPT; getSERVICE_STATE and setSERVICE_STATE work on this same field.
	 */
	public int SERVICE_STATE;
	private String VCARD_NO;
	
	/**
	 * Holds the list object the caller set, and the getter returns that same object, so changes
	 * made through it show in this detail; null until set.
	 */
	private List<ETicket> etickets;
	public String getCARD_AID() {
		return CARD_AID;
	}
	public void setCARD_AID(String cARD_AID) {
		CARD_AID = cARD_AID;
	}

	/**
	 * Declared after its accessors; field placement in Java does not affect them.
	 */
	private String CARD_AID;
	
	public int getSERVICE_ID() {
		return SERVICE_ID;
	}
	public void setSERVICE_ID(int sERVICE_ID) {
		SERVICE_ID = sERVICE_ID;
	}
	
	
	public List<ETicket> getEtickets() {
		return etickets;
	}
	public void setEtickets(List<ETicket> etickets) {
		this.etickets = etickets;
	}

	public String getSERVICE_LOGO() {
		return SERVICE_LOGO;
	}

	public void setSERVICE_LOGO(String sERVICE_LOGO) {
		SERVICE_LOGO = sERVICE_LOGO;
	}

	public String getVCARD_NO() {
		return VCARD_NO;
	}

	public void setVCARD_NO(String vCARD_NO) {
		VCARD_NO = vCARD_NO;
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

	public String getSERVICE_INSTR_URL() {
		return SERVICE_INSTR_URL;
	}

	public void setSERVICE_INSTR_URL(String sERVICE_INSTR_URL) {
		SERVICE_INSTR_URL = sERVICE_INSTR_URL;
	}	
}
