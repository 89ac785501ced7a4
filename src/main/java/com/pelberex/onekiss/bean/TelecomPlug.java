/*
 * Holds RESLUT, INFO and ERROR strings; RESLUT starts as "0" and the other two as "".
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class TelecomPlug implements Serializable{
	private static final long serialVersionUID = 1L;
	public String RESLUT="0";
    public String INFO="";
    public String ERROR="";
}
