/*
 * Serializable e-ticket offer holding id, price, discount price, name, picture, use type, time
 * strings and a purchase count. compareTo compares prices, so sorting a list of offers puts the
 * most expensive ticket first.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class ETicket implements Serializable , Comparable<ETicket>{

	private static final long serialVersionUID = 1L;
	private int SERVICE_ETICKET_ID;  
	/**
	 * Boxed Integer so that compareTo can call Integer.compareTo; an unset price is null, unlike
	 * the int fields, which start at 0.
	 */
	private Integer PRICE;
	private int DISCOUNT_PRICE;
	private String ETICKET_NAME;
	private String ETICKET_PIC;
	private int USE_TYPE;
	private String END_TIME;
	private String START_TIME;
	/**
	 * Purchase count, starting at 0; only setBUY_NUM changes it.
	 */
	private int BUY_NUM = 0;
	public int getBUY_NUM() {
		return BUY_NUM;
	}

	public void setBUY_NUM(int bUY_NUM) {
		BUY_NUM = bUY_NUM;
	}
	public int getSERVICE_ETICKET_ID() {
		return SERVICE_ETICKET_ID;
	}

	public void setSERVICE_ETICKET_ID(int sERVICE_ETICKET_ID) {
		SERVICE_ETICKET_ID = sERVICE_ETICKET_ID;
	}

	public Integer getPRICE() {
		return PRICE;
	}

	public void setPRICE(Integer pRICE) {
		PRICE = pRICE;
	}

	public int getDISCOUNT_PRICE() {
		return DISCOUNT_PRICE;
	}

	public void setDISCOUNT_PRICE(int dISCOUNT_PRICE) {
		DISCOUNT_PRICE = dISCOUNT_PRICE;
	}

	public String getETICKET_NAME() {
		return ETICKET_NAME;
	}

	public void setETICKET_NAME(String eTICKET_NAME) {
		ETICKET_NAME = eTICKET_NAME;
	}

	public int getUSE_TYPE() {
		return USE_TYPE;
	}

	public void setUSE_TYPE(int uSE_TYPE) {
		USE_TYPE = uSE_TYPE;
	}

	public String getEND_TIME() {
		return END_TIME;
	}

	public void setEND_TIME(String eND_TIME) {
		END_TIME = eND_TIME;
	}

	public String getSTART_TIME() {
		return START_TIME;
	}

	public void setSTART_TIME(String sTART_TIME) {
		START_TIME = sTART_TIME;
	}
	
	public String getETICKET_PIC() {
		return ETICKET_PIC;
	}

	public void setETICKET_PIC(String eTICKET_PIC) {
		ETICKET_PIC = eTICKET_PIC;
	}
	 

	// 按价格从高到低排序
	@Override
	public int compareTo(ETicket another) {
		// The other ticket's price is compared against this one's, which reverses natural order.
		// For this=10 and another=20, 20.compareTo(10) is positive, so 10 sorts after 20. A null
		// price on either ticket throws NullPointerException.
		return another.getPRICE().compareTo(PRICE);
	}
	
	
}
