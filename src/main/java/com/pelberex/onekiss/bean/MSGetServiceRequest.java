/*
 * Repeats the GetServiceRequest field set one field at a time and adds a nested MsInfo block. It
 * does not extend that class, so a field added to one does not appear in the other.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class MSGetServiceRequest implements Serializable{

	private static final long serialVersionUID = -5624511078785731326L;
	public String UserID="";
	public String Account="";
	public String Token="";
	public String CenterSeq="";
	public String OrderId="";
	public String Payment="";
	public String UseType="";
	public String ReloadAmt="";
	public String CardId="";
	public String CardBalance="";
	public String TransSerialNumber="";
	public String KeyVer="";
	public String AlgIdentify="";
	public String CardRandom="";
	public String MAC1="";
	public String RecvAcc="";
	
	/**
	 * Created with the object, so MsInfo is non-null on a new request and serializes with its
	 * defaults.
	 */
	public MSGetServiceRequestMsInfo MsInfo=new MSGetServiceRequestMsInfo();
}
