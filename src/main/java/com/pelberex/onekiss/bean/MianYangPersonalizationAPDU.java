/*
 * Carries one APDU string, with InitStep starting at "0" and EndFlag at "1".
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class MianYangPersonalizationAPDU implements Serializable{

	private static final long serialVersionUID = -5624511078785731326L;
	public String	InitStep	="0";
	public String	APDU	="";
	public String	EndFlag	="1";
}
