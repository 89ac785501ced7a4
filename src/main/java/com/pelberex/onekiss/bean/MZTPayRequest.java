/*
 * Request body for a payment call: user, order, coupon and amount strings, plus a nested
 * ToThirdReload object and VcardId.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class MZTPayRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	public String UserID = "";
	public String Account = "";
	public String Token = "";
	public String ServiceId = "";
	public String CenterSeq = "";
	public String OrderId = "";
	public String CouponId = "";
	public String PayAmount = "";
	public String Payment = "";
	public String SpbillCreateIp = "";

	// 增值业务标志参数
	public ToThirdReload ToThirdReload=new ToThirdReload();

	// 虚拟卡号
	public String VcardId = "";

}
