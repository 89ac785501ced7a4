/*
 * Serializable city record with public name, code and creation time strings, each starting empty
 * rather than null.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

/**
 * 城市
 *
 */
public class City implements Serializable {

	private static final long serialVersionUID = -5624511078785731326L;
	public String CITY_NAME = "";
	public String CITY_CODE = "";
	public String CREATE_TIME = "";    
}
