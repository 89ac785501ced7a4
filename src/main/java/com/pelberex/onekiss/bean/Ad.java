/*
 * Serializable advertisement record holding a picture's name, address, type and explanation, plus
 * a link address and service type and id. Each field is private and is read and written through a
 * plain getter and setter pair.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

/**
 * 广告
 *
 */
public class Ad implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * String fields stay null and int fields stay 0 until a setter runs; nothing here checks the
	 * values given.
	 */
	private String PIC_NAME;
	private String PIC_URL;
	private int PIC_TYPE;
	private String LINK_URL;
	private String PIC_EXPLAIN;
	private int SERVICE_TYPE;
	public int getPIC_TYPE() {
		return PIC_TYPE;
	}
	public void setPIC_TYPE(int pIC_TYPE) {
		PIC_TYPE = pIC_TYPE;
	}
	public String getLINK_URL() {
		return LINK_URL;
	}
	public void setLINK_URL(String lINK_URL) {
		LINK_URL = lINK_URL;
	}
	public String getPIC_EXPLAIN() {
		return PIC_EXPLAIN;
	}
	public void setPIC_EXPLAIN(String pIC_EXPLAIN) {
		PIC_EXPLAIN = pIC_EXPLAIN;
	}
	/**
	 * Declared between accessors; field placement in Java has no effect on the methods around it.
	 */
	private int SERVICE_ID;
	public int getSERVICE_ID() {
		return SERVICE_ID;
	}
	public void setSERVICE_ID(int sERVICE_ID) {
		SERVICE_ID = sERVICE_ID;
	}
	public String getPIC_NAME() {
		return PIC_NAME;
	}
	public void setPIC_NAME(String pIC_NAME) {
		PIC_NAME = pIC_NAME;
	}
	public String getPIC_URL() {
		return PIC_URL;
	}
	public void setPIC_URL(String pIC_URL) {
		PIC_URL = pIC_URL;
	}
	public int getSERVICE_TYPE() {
		return SERVICE_TYPE;
	}
	public void setSERVICE_TYPE(int sERVICE_TYPE) {
		SERVICE_TYPE = sERVICE_TYPE;
	}
}
