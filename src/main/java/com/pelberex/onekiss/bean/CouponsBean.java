/*
 * Serializable coupon record holding face value, name, start and end times, picture, state, info
 * id and service name. Each field is private and exposed through a getter and setter.
 * CouponsItemList carries lists of these records.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

/**
 * 卡券
 *
 */
public class CouponsBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int VOLUME_PAR;
	private String VOLUME_NAME;
	/**
	 * Start and end times are kept as strings, so comparing or parsing them is left to callers.
	 */
	private String START_TIME;
	private String END_TIME;
	private String VOLUME_PIC;
	/**
	 * Explicitly starts at 0, the same value an int field gets by default; only the setter changes
	 * it afterwards.
	 */
	private int VOLUME_STATE = 0;
	private int VOLUME_INFO_ID;
	
	private String SERVICE_NAME;
	
	public int getVOLUME_PAR() {
		return VOLUME_PAR;
	}
	public void setVOLUME_PAR(int vOLUME_PAR) {
		VOLUME_PAR = vOLUME_PAR;
	}
	public String getVOLUME_NAME() {
		return VOLUME_NAME;
	}
	public void setVOLUME_NAME(String vOLUME_NAME) {
		VOLUME_NAME = vOLUME_NAME;
	}
	public String getSTART_TIME() {
		return START_TIME;
	}
	public void setSTART_TIME(String sTART_TIME) {
		START_TIME = sTART_TIME;
	}
	public String getEND_TIME() {
		return END_TIME;
	}
	public void setEND_TIME(String eND_TIME) {
		END_TIME = eND_TIME;
	}
	public String getVOLUME_PIC() {
		return VOLUME_PIC;
	}
	public void setVOLUME_PIC(String vOLUME_PIC) {
		VOLUME_PIC = vOLUME_PIC;
	}
	public int getVOLUME_STATE() {
		return VOLUME_STATE;
	}
	public void setVOLUME_STATE(int vOLUME_STATE) {
		VOLUME_STATE = vOLUME_STATE;
	}
	public int getVOLUME_INFO_ID() {
		return VOLUME_INFO_ID;
	}
	/**
	 * The parameter is named vOLUME_ID, but the value is stored in VOLUME_INFO_ID, the same field
	 * the getter above returns.
	 */
	public void setVOLUME_INFO_ID(int vOLUME_ID) {
		VOLUME_INFO_ID = vOLUME_ID;
	}
	public String getSERVICE_NAME() {
		return SERVICE_NAME;
	}
	public void setSERVICE_NAME(String sERVICE_NAME) {
		SERVICE_NAME = sERVICE_NAME;
	}
}
