/*
 * Holds three strings, Random, CenterSeq and CODE, each starting empty.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class OpenServiceRequestResponse implements Serializable{

	private static final long serialVersionUID = 1L;
	public String Random="";
	public String CenterSeq="";
	public String CODE="";
}
