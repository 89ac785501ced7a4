/*
 * Holds four strings, Posseq, MAC2, MAC1 and RespCode, each starting empty.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class MianYangRechargeAPDU implements Serializable{

	private static final long serialVersionUID = -5624511078785731326L;
	public String	Posseq	="";
	public String	MAC2	="";
	public String	MAC1	="";
	public String	RespCode ="";
}
