/*
 * Serializable record of a name, time, money and type, all kept as public strings that start empty
 * rather than null.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class ETicketRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name = "";

	public String time = "";

	public String money = "";
	
	public String type = "";
}
