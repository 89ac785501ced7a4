/*
 * A base holder of CODE and MSG, both starting as "", which ServiceRecommsResponse extends.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class ResultMsg implements Serializable{
	private static final long serialVersionUID = 1968809143666777751L;
	public String CODE ="";
	public String MSG ="";
}
