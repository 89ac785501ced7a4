/*
 * Holds four String values behind getter/setter pairs with no checks. Every field starts as null,
 * unlike the public-field beans in this package that default to "".
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class RespWriteETCCardConfirmBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Setters store the argument as is, so callers must not assume RespCod or DatTime is non-null
	 * or in any set format.
	 */
	private String RespCod;
	private String TermTrc;
	private String RtnInfo;
	private String DatTime;

	public String getRespCod() {
		return RespCod;
	}

	public void setRespCod(String respCod) {
		RespCod = respCod;
	}

	public String getTermTrc() {
		return TermTrc;
	}

	public void setTermTrc(String termTrc) {
		TermTrc = termTrc;
	}

	public String getRtnInfo() {
		return RtnInfo;
	}

	public void setRtnInfo(String rtnInfo) {
		RtnInfo = rtnInfo;
	}

	public String getDatTime() {
		return DatTime;
	}

	public void setDatTime(String datTime) {
		DatTime = datTime;
	}

}
