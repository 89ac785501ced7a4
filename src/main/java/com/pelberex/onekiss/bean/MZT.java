/*
 * Keeps four private string values behind getter and setter pairs, each starting empty rather than
 * null.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class MZT implements Serializable{

	private static final long serialVersionUID = 1L;

	/** 增值服务标志 */
	private String ThirdFlag="";
	/** 虚拟卡号 */
	private String Vcard="";
	/** 虚拟卡余额 */
	private String Balance="";
	/** 票号 */
	private String Ph_card_no="";
	
	
	
	
	public String getThirdFlag() {
		return ThirdFlag;
	}
	/**
	 * Setters store the given value as is, so a null argument replaces the empty default with
	 * null.
	 */
	public void setThirdFlag(String thirdFlag) {
		ThirdFlag = thirdFlag;
	}
	public String getVcard() {
		return Vcard;
	}
	public void setVcard(String vcard) {
		Vcard = vcard;
	}
	public String getBalance() {
		return Balance;
	}
	public void setBalance(String balance) {
		Balance = balance;
	}
	public String getPh_card_no() {
		return Ph_card_no;
	}
	public void setPh_card_no(String ph_card_no) {
		Ph_card_no = ph_card_no;
	}
	/**
	 * Static accessor that returns the serialVersionUID constant and reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
