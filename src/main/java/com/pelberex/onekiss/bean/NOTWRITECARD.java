/*
 * One record of four strings: Ifwritecard, OrderId, CenterSeq and PayAmount, all starting empty.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class NOTWRITECARD implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String Ifwritecard="";
	public String OrderId="";
	public String CenterSeq="";
	public String PayAmount="";

}
