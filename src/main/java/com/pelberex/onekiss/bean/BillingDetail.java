/*
 * Maps one billing record to a row of an ORMLite-managed table, with each annotated field stored
 * as its own column and accessed through getter and setter pairs. The row key is produced by the
 * database, and no code here sets it.
 */
package com.pelberex.onekiss.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Rows are read from and written to the table named here, so renaming it points the class at a
 * different table and already stored rows would not be found.
 */
@DatabaseTable(tableName = "tb_billing_detail")
public class BillingDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * ORMLite fills this key when a new row is created, so it stays 0 on objects never saved; it
	 * has no getter or setter.
	 */
	@DatabaseField(generatedId = true)
	private int id;	
	@DatabaseField
	private String PAYMENT_ORDER_ID;	//请求流水号
	public String getPAYMENT_ORDER_ID() {
		return PAYMENT_ORDER_ID;
	}
	public void setPAYMENT_ORDER_ID(String pAYMENT_ORDER_ID) {
		PAYMENT_ORDER_ID = pAYMENT_ORDER_ID;
	}
	@DatabaseField
	private String MERCHANT_NAME;	//商家名称
	@DatabaseField
	private String SERVICE_NAME;	//服务名称
	@DatabaseField
	private int TXN_AMT;	//交易金额
	@DatabaseField
	private String TXN_TIME;	//交易时间
	@DatabaseField
	private int PAYMENT_TYPE;	//支付方式
	/**
	 * State and type are stored as plain ints, with no range checking here; an unset record stores
	 * 0 for both.
	 */
	@DatabaseField
	private int TXN_STATE;
	@DatabaseField
	private int TXN_TYPE;
	
	
	public String getMERCHANT_NAME() {
		return MERCHANT_NAME;
	}
	public void setMERCHANT_NAME(String mERCHANT_NAME) {
		MERCHANT_NAME = mERCHANT_NAME;
	}
	public String getSERVICE_NAME() {
		return SERVICE_NAME;
	}
	public void setSERVICE_NAME(String sERVICE_NAME) {
		SERVICE_NAME = sERVICE_NAME;
	}
	public int getTXN_AMT() {
		return TXN_AMT;
	}
	public void setTXN_AMT(int tXN_AMT) {
		TXN_AMT = tXN_AMT;
	}
	public String getTXN_TIME() {
		return TXN_TIME;
	}
	public void setTXN_TIME(String tXN_TIME) {
		TXN_TIME = tXN_TIME;
	}
	public int getPAYMENT_TYPE() {
		return PAYMENT_TYPE;
	}
	public void setPAYMENT_TYPE(int pAYMENT_TYPE) {
		PAYMENT_TYPE = pAYMENT_TYPE;
	}
	public int getTXN_STATE() {
		return TXN_STATE;
	}
	public void setTXN_STATE(int tXN_STATE) {
		TXN_STATE = tXN_STATE;
	}
	public int getTXN_TYPE() {
		return TXN_TYPE;
	}
	public void setTXN_TYPE(int tXN_TYPE) {
		TXN_TYPE = tXN_TYPE;
	}
	
}
