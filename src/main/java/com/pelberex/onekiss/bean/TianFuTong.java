/*
 * Holds twelve String values with getter/setter pairs. Every field is initialized to "", so
 * getters return empty text rather than null until a setter stores something else, and setters
 * accept null. Amounts, times and flags are all kept as text, so no parsing, comparison or
 * arithmetic happens in this class.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class TianFuTong implements Serializable {
	private static final long serialVersionUID = 1L;
	private String KeySet="";
	/**
	 * SrcBlance and ReloadAmt are Strings, so callers must parse them before comparing or adding.
	 * They must also handle the "" default before any numeric conversion, since parsing "" as a
	 * number throws.
	 */
	private String SrcBlance="";
	private String ReloadAmt="";
	private String TxnTime="";
	private String ExpireDate="";
	private String BlackFlag="";
	private String BreakPointFlag="";
	private String Limit="";
	private String OrderId="";
	private String CenterSeq="";
	private String SystemTime="";
	private String ReloadMonth="";
	public String getReloadMonth() {
		return ReloadMonth;
	}

	public void setReloadMonth(String reloadMonth) {
		ReloadMonth = reloadMonth;
	}

	public String getSystemTime() {
		return SystemTime;
	}

	public void setSystemTime(String systemTime) {
		SystemTime = systemTime;
	}

	public String getLimit() {
		return Limit;
	}

	public void setLimit(String limit) {
		Limit = limit;
	}

	public String getBlackFlag() {
		return BlackFlag;
	}

	public void setBlackFlag(String blackFlag) {
		BlackFlag = blackFlag;
	}

	public String getBreakPointFlag() {
		return BreakPointFlag;
	}

	public void setBreakPointFlag(String breakPointFlag) {
		BreakPointFlag = breakPointFlag;
	}

	public String getKeySet() {
		return KeySet;
	}

	public void setKeySet(String keySet) {
		KeySet = keySet;
	}

	public String getSrcBlance() {
		return SrcBlance;
	}

	public void setSrcBlance(String srcBlance) {
		SrcBlance = srcBlance;
	}

	public String getReloadAmt() {
		return ReloadAmt;
	}

	public void setReloadAmt(String reloadAmt) {
		ReloadAmt = reloadAmt;
	}

	public String getTxnTime() {
		return TxnTime;
	}

	public void setTxnTime(String txnTime) {
		TxnTime = txnTime;
	}

	public String getExpireDate() {
		return ExpireDate;
	}

	public void setExpireDate(String expireDate) {
		ExpireDate = expireDate;
	}

	/**
	 * A static accessor that returns the constant serialVersionUID, 1, and touches no instance
	 * state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * OrderId and CenterSeq are plain text like the rest. The getter returns "" until setOrderId
	 * or setCenterSeq stores a value.
	 */
	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}

	public String getCenterSeq() {
		return CenterSeq;
	}

	public void setCenterSeq(String centerSeq) {
		CenterSeq = centerSeq;
	}

}
