/*
 * Maps a message record to the ORMLite table tb_system_msg, where each @DatabaseField becomes a
 * column. The getters and setters move values in and out unchanged. The class is also
 * Serializable, so one instance can be stored through ORMLite and passed on in serialized form.
 */
package com.pelberex.onekiss.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName="tb_system_msg")
public class SystemMsg implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * ORMLite assigns id on insert. There is no getter or setter for it here, so other Java code
	 * can't read or set it through this class.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * This is the only field with an explicit column name; the others take ORMLite's default, the
	 * field name.
	 */
	@DatabaseField(columnName="news_sys_type")
	private int NEWS_SYS_TYPE;
	@DatabaseField
	private String LINK_URL;
	
	/**
	 * The column default is "0", the same as the Java default of an unset int.
	 */
	@DatabaseField(defaultValue="0")
	private int SERVICE_ID;
	/**
	 * canBeNull=false makes ORMLite create this column as NOT NULL, so saving an instance whose
	 * NEW_SYS_NAME is still null fails at the database.
	 */
	@DatabaseField(canBeNull=false)
	private String NEW_SYS_NAME;
	@DatabaseField
	private String NEWS_SYS_INFO;

	/**
	 * CREATE_TIME is a String column, so any ordering by it in SQL is textual.
	 */
	@DatabaseField
	private String CREATE_TIME;
	@DatabaseField
	private String PAYMENT_ORDER_ID;
	
	@DatabaseField
	private int SERVICE_TYPE;
	
	public int getSERVICE_TYPE() {
		return SERVICE_TYPE;
	}
	public void setSERVICE_TYPE(int sERVICE_TYPE) {
		SERVICE_TYPE = sERVICE_TYPE;
	}
	public String getLINK_URL() {
		return LINK_URL;
	}
	public void setLINK_URL(String lINK_URL) {
		LINK_URL = lINK_URL;
	}
	public int getNEWS_SYS_TYPE() {
		return NEWS_SYS_TYPE;
	}
	public void setNEWS_SYS_TYPE(int nEWS_SYS_TYPE) {
		NEWS_SYS_TYPE = nEWS_SYS_TYPE;
	}
	public int getSERVICE_ID() {
		return SERVICE_ID;
	}
	public void setSERVICE_ID(int sERVICE_ID) {
		SERVICE_ID = sERVICE_ID;
	}
	public String getNEW_SYS_NAME() {
		return NEW_SYS_NAME;
	}
	public void setNEW_SYS_NAME(String nEW_SYS_NAME) {
		NEW_SYS_NAME = nEW_SYS_NAME;
	}
	public String getNEWS_SYS_INFO() {
		return NEWS_SYS_INFO;
	}
	public void setNEWS_SYS_INFO(String nEWS_SYS_INFO) {
		NEWS_SYS_INFO = nEWS_SYS_INFO;
	}
	public String getCREATE_TIME() {
		return CREATE_TIME;
	}
	public void setCREATE_TIME(String cREATE_TIME) {
		CREATE_TIME = cREATE_TIME;
	}
	
	public String getPAYMENT_ORDER_ID() {
		return PAYMENT_ORDER_ID;
	}
	public void setPAYMENT_ORDER_ID(String pAYMENT_ORDER_ID) {
		PAYMENT_ORDER_ID = pAYMENT_ORDER_ID;
	}
	
	/**
	 * The text covers six fields and leaves out id, PAYMENT_ORDER_ID and SERVICE_TYPE. Two
	 * messages that differ only in those print the same.
	 */
	@Override
	public String toString() {
		return "SystemMsg [NEWS_SYS_TYPE=" + NEWS_SYS_TYPE + ", LINK_URL="
				+ LINK_URL + ", SERVICE_ID=" + SERVICE_ID + ", NEW_SYS_NAME="
				+ NEW_SYS_NAME + ", NEWS_SYS_INFO=" + NEWS_SYS_INFO
				+ ", CREATE_TIME=" + CREATE_TIME + "]";
	}
}
