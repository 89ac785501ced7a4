/*
 * Plain serializable holder of two strings, DIVIDE and CONTENT, with no table mapping. Both start
 * as null, and the setters store values unchanged.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class MetroPriceBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String DIVIDE;
	private String CONTENT;

	public String getDIVIDE() {
		return DIVIDE;
	}

	public void setDIVIDE(String dIVIDE) {
		DIVIDE = dIVIDE;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}

}
