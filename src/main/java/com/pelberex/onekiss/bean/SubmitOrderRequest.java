/*
 * Has the same fields as RefundGoodsRequest plus ToThirdPay, MsInfo and ChargeType. Every String
 * starts as "" and GoodsInfo starts as an empty mutable list, so a new instance holds no nulls.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubmitOrderRequest implements Serializable{
	private static final long serialVersionUID = -5624511078785731326L;
	public String UserID ="";
	public String Account="";
	public String Token="";
	public String ServiceId="";
	public String CardId="";
	public String RqstType="";
	public String ToThirdPay="";
	public String MsInfo="";
	public String ChargeType="";
	public List<GoodsInfo> GoodsInfo=new ArrayList<GoodsInfo>();
}
