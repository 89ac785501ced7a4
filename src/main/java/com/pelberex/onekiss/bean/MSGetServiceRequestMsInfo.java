/*
 * Extra MsInfo block: the first three fields start empty, and the last four start as the string
 * "0".
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class MSGetServiceRequestMsInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String Presstimes="";
	public String Cardtype="";
	public String Cardserial="";
	public String WriteAgain="0";
	public String Tradeno="0";
	public String Cardno="0";
	public String Sstimes="0";

}
