/*
 * Holds one card transaction as an ORMLite row: user, service, account, operation and hardware
 * types, amount, time, transaction and terminal numbers, and service type. equals and hashCode
 * cover every field except the generated id. As a result, a record built from a card read compares
 * equal to the stored row for the same transaction, so lists and hash sets of these beans detect
 * duplicates whether or not the bean was saved.
 */
package com.pelberex.onekiss.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 卡片交易记录（待上传）
 */
@DatabaseTable(tableName = "tb_operation")
public class OperationBean implements Serializable {
	/**
	 * id is left out of equals and hashCode, so an unsaved bean (id 0) and its saved copy compare
	 * equal.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String userId;
	@DatabaseField
	private int serviceId;
	@DatabaseField
	private String accId;
	/**
	 * ORMLite names a column after its field by default, so renaming opertionType would change the
	 * column it reads and writes.
	 */
	@DatabaseField
	private int opertionType;
	@DatabaseField
	private int hwType;
	@DatabaseField
	private int money;
	@DatabaseField
	private String createTime;
	@DatabaseField
	private String transNumber;
	@DatabaseField
	private String terminalNumber;
	@DatabaseField
	private int serviceType;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	public String getAccId() {
		return accId;
	}

	public void setAccId(String accId) {
		this.accId = accId;
	}

	public int getOpertionType() {
		return opertionType;
	}

	public void setOpertionType(int opertionType) {
		this.opertionType = opertionType;
	}

	public int getHwType() {
		return hwType;
	}

	public void setHwType(int hwType) {
		this.hwType = hwType;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTransNumber() {
		return transNumber;
	}

	public void setTransNumber(String transNumber) {
		this.transNumber = transNumber;
	}

	public String getTerminalNumber() {
		return terminalNumber;
	}

	public void setTerminalNumber(String terminalNumber) {
		this.terminalNumber = terminalNumber;
	}

	public int getServiceType() {
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	/**
	 * 同一笔交易：除 id 外各字段相同（读卡得到的记录与数据库中的记录比较）
	 */
	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false.
		if (!(o instanceof OperationBean)) {
			return false;
		}
		OperationBean b = (OperationBean) o;
		// Primitive fields are compared with ==, and reference fields with Objects.equals, so two
		// null values count as equal.
		return serviceId == b.serviceId && opertionType == b.opertionType && hwType == b.hwType && money == b.money
				&& serviceType == b.serviceType && java.util.Objects.equals(userId, b.userId)
				&& java.util.Objects.equals(accId, b.accId) && java.util.Objects.equals(createTime, b.createTime)
				&& java.util.Objects.equals(transNumber, b.transNumber)
				&& java.util.Objects.equals(terminalNumber, b.terminalNumber);
	}

	@Override
	public int hashCode() {
		// Hashes the same ten fields that equals compares, so equal beans have equal hashes. The
		// fields are mutable, and changing one while the bean sits in a hash set makes it
		// unfindable there.
		return java.util.Objects.hash(userId, serviceId, accId, opertionType, hwType, money, createTime, transNumber,
				terminalNumber, serviceType);
	}

}
