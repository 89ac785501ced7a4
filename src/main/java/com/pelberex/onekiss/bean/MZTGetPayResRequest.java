/*
 * Request body that pairs user, order and payment strings with a nested QueryWriteResult bean.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class MZTGetPayResRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	public String UserID = "";
	public String Account = "";
	public String Token = "";
	public String CenterSeq = "";
	public String OrderId = "";
	public String Payment = "";

	// 是否转购第三方标志
	public String ToThirdPay = "";
	
	/**
	 * Created with the request, so the nested bean carries its ThirdFlag default of "1" unless it
	 * is replaced.
	 */
	public MZTGetPayResRequestBean QueryWriteResult= new MZTGetPayResRequestBean();
	

}
