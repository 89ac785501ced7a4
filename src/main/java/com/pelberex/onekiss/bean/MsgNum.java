/*
 * Wraps a single NO string behind a getter and setter; it starts as null.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class MsgNum implements Serializable {

	private static final long serialVersionUID = 1L;

	private String NO;

	public String getNO() {
		return NO;
	}

	public void setNO(String nO) {
		NO = nO;
	}

}
