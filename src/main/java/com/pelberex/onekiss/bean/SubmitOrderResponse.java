/*
 * Holds five public String fields, each defaulting to "". Ifblack is text, so any flag check
 * compares strings.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class SubmitOrderResponse implements Serializable{
	private static final long serialVersionUID = 1L;
	public String OrderId="";
	public String OrderTime="";
	public String CenterSeq="";
	public String Ifblack="";
	public String Tradeno="";
}
