/*
 * Pairs an int PAY_TYPE with a DISCOUNT_RATE held as a String, so any numeric parsing of the rate
 * happens outside this class. PAY_TYPE defaults to 0 and DISCOUNT_RATE to null.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class ServicePayType implements Serializable {
	private static final long serialVersionUID = 1L;
	private int PAY_TYPE;
	private String DISCOUNT_RATE;

	public int getPAY_TYPE() {
		return PAY_TYPE;
	}

	public void setPAY_TYPE(int pAY_TYPE) {
		PAY_TYPE = pAY_TYPE;
	}

	public String getDISCOUNT_RATE() {
		return DISCOUNT_RATE;
	}

	public void setDISCOUNT_RATE(String dISCOUNT_RATE) {
		DISCOUNT_RATE = dISCOUNT_RATE;
	}

}
