/*
 * Holds a list of NOTWRITECARD records along with RespCode and RespMsg. The list starts empty, not
 * null.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class NOTWRITECARDList implements Serializable {

	private static final long serialVersionUID = 1L;
	public ArrayList<NOTWRITECARD> NOTWRITECARD=new ArrayList<NOTWRITECARD>();
	public String RespCode="";
	public String RespMsg="";
}
