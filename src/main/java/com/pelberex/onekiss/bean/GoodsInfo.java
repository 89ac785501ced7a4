/*
 * Serializable holder for one goods entry; its three public string fields start as null.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class GoodsInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String GoodsId;
	public String GoodsNumber;
	public String GoodsValues;

}
