/*
 * Holds a payment request reply as public fields: the center sequence, the order id, and the
 * channel's signed request data.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

/**
 * 支付请求应答：订单与交给支付渠道的签名请求数据
 */
public class PayRequestResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	public String CenterSeq;
	public String OrderId;
	/** 支付渠道的签名请求数据 */
	public String PayInfo;
}
