/*
 * Holds a user id and token pair, both starting as empty strings.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class Login implements Serializable{

	private static final long serialVersionUID = -5624511078785731326L;
	public String USER_ID="";
	public String TOKEN="";
}
