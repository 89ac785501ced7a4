/*
 * Adds a Login payload, in the field RESLUT, to the ResultMsg fields.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class LoginResponse extends ResultMsg implements Serializable{

	private static final long serialVersionUID = -5624511078785731326L;
	public Login RESLUT;
}
