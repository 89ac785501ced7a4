/*
 * Holds two APDU strings, APDU1 and APDU2, each starting empty.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class InitRechargeApdu implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String APDU1="";
	public String APDU2="";
	

}
