/*
 * Holds a user name, picture strings, an account id, a paper number and an email, plus two int
 * type codes, in private fields. Plain getter/setter pairs store each value as given, with no
 * checks, so null or any int is kept. The fixed serialVersionUID keeps earlier serialized forms
 * readable while it stays unchanged.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class PersonInfoItem implements Serializable {
	private static final long serialVersionUID = 6888934056158848140L;
	private String USER_NAME;
	private String PAPER_FRONTAGE_PIC;
	private String PAPER_BACK_PIC;
	/**
	 * AUTH_TYPE and PAPER_TYPE are ints, so an unset value reads as 0 and can't be told apart from
	 * an explicit 0. The String fields read as null until set.
	 */
	private int AUTH_TYPE;
	public String getUSER_NAME() {
		return USER_NAME;
	}

	public String getPAPER_FRONTAGE_PIC() {
		return PAPER_FRONTAGE_PIC;
	}

	public void setPAPER_FRONTAGE_PIC(String pAPER_FRONTAGE_PIC) {
		PAPER_FRONTAGE_PIC = pAPER_FRONTAGE_PIC;
	}

	public String getPAPER_BACK_PIC() {
		return PAPER_BACK_PIC;
	}

	public void setPAPER_BACK_PIC(String pAPER_BACK_PIC) {
		PAPER_BACK_PIC = pAPER_BACK_PIC;
	}

	public int getAUTH_TYPE() {
		return AUTH_TYPE;
	}

	public void setAUTH_TYPE(int aUTH_TYPE) {
		AUTH_TYPE = aUTH_TYPE;
	}

	public void setUSER_NAME(String uSER_NAME) {
		USER_NAME = uSER_NAME;
	}

	/**
	 * These fields are declared after the accessors above. Java field order has no effect here, so
	 * they behave like the fields at the top.
	 */
	private int PAPER_TYPE;
	private String ACC_ID;
	private String PAPER_NO;
	private String EMAIL;
	public int getPAPER_TYPE() {
		return PAPER_TYPE;
	}

	public void setPAPER_TYPE(int pAPER_TYPE) {
		PAPER_TYPE = pAPER_TYPE;
	}

	public String getACC_ID() {
		return ACC_ID;
	}

	public void setACC_ID(String aCC_ID) {
		ACC_ID = aCC_ID;
	}

	public String getPAPER_NO() {
		return PAPER_NO;
	}

	public void setPAPER_NO(String pAPER_NO) {
		PAPER_NO = pAPER_NO;
	}

	public String getEMAIL() {
		return EMAIL;
	}

	public void setEMAIL(String eMAIL) {
		EMAIL = eMAIL;
	}

}
