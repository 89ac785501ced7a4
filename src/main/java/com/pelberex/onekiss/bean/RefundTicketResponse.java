/*
 * A plain Serializable holder of seven public String fields, each defaulting to "". Amounts are
 * text, so no arithmetic happens here.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class RefundTicketResponse implements Serializable{
	private static final long serialVersionUID = 1L;
	public String RealRefundAmount ="";
	public String RefundAmount ="";
	public String CenterSeq ="";
	public String Fee ="";
	public String MAC2 ="";
	public String TransTime ="";
	public String RefundOrderID ="";
}
