/*
 * A request object whose public String fields start as "" and whose GoodsInfo list starts empty,
 * so a new instance holds no nulls.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RefundGoodsRequest implements Serializable{
	private static final long serialVersionUID = -5624511078785731326L;
	public String UserID ="";
	public String Account="";
	public String Token="";
	public String ServiceId="";
	public String CardId="";
	public String RqstType="";
	/**
	 * Callers add items to this mutable list directly. Because the field is public, it can still
	 * be replaced with another list or null.
	 */
	public List<GoodsInfo> GoodsInfo= new ArrayList<GoodsInfo>();
}
