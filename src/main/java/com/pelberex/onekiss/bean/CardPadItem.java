/*
 * Serializable item describing one card in a multi-card list: its AID, name, charge amount,
 * integral, picture, card value and type, open type and service id. Each private field sits
 * directly above its getter and setter. Lists of these items are carried by CardPadItemList and
 * CardPadList.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

/**
 * 多卡编辑对象
 *
 */
public class CardPadItem implements Serializable {
 
	private static final long serialVersionUID = 1L;
	
	private String CARD_AID;
	public String getCARD_AID() {
		return CARD_AID;
	}

	public void setCARD_AID(String cARD_AID) {
		CARD_AID = cARD_AID;
	}

	private String NAME;
	public String getNAME() {
		return NAME;
	}

	public void setNAME(String nAME) {
		NAME = nAME;
	}

	/**
	 * Stored as an int, while VCARD_INTEGRAL below is a String, so any numeric use of the integral
	 * needs parsing by the caller.
	 */
	private int CHARGE_MONEY;
	public int getCHARGE_MONEY() {
		return CHARGE_MONEY;
	}

	public void setCHARGE_MONEY(int cHARGE_MONEY) {
		CHARGE_MONEY = cHARGE_MONEY;
	}

	private String VCARD_INTEGRAL;
	public String getVCARD_INTEGRAL() {
		return VCARD_INTEGRAL;
	}

	public void setVCARD_INTEGRAL(String vCARD_INTEGRAL) {
		VCARD_INTEGRAL = vCARD_INTEGRAL;
	}

	private String VCARD_PIC; 
	public String getVCARD_PIC() {
		return VCARD_PIC;
	}

	public void setVCARD_PIC(String vCARD_PIC) {
		VCARD_PIC = vCARD_PIC;
	}
	
	private String VCARD;
	public String getVCARD() {
		return VCARD;
	}

	public void setVCARD(String vCARD) {
		VCARD = vCARD;
	}


	/**
	 * Type codes are plain ints with no range check; an item never set reads 0.
	 */
	private int VCARD_TYPE;	
	public int getVCARD_TYPE() {
		return VCARD_TYPE;
	}

	public void setVCARD_TYPE(int vCARD_TYPE) {
		VCARD_TYPE = vCARD_TYPE;
	} 
	
	private int OPEN_TYPE;
	public int getOPEN_TYPE() {
		return OPEN_TYPE;
	}

	public void setOPEN_TYPE(int oPEN_TYPE) {
		OPEN_TYPE = oPEN_TYPE;
	} 
	
	private int SERVICE_ID;
	public int getSERVICE_ID() {
		return SERVICE_ID;
	}

	public void setSERVICE_ID(int sERVICE_ID) {
		SERVICE_ID = sERVICE_ID;
	} 
	
	
	
}
