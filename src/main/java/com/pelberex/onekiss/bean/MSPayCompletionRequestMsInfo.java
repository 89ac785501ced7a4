/*
 * Holds four strings, Tradeno, Cardno, Sstimes and Taccode, all starting empty.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class MSPayCompletionRequestMsInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String Tradeno="";
	public String Cardno="";
	public String Sstimes="";
	public String Taccode="";
}
