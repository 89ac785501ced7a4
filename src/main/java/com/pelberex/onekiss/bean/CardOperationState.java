/*
 * Holds one card-write outcome as an ORMLite table row: the user, the service, a state, a remark,
 * a creation time, and the device and app build. Each getter and setter maps straight to a column.
 * id is assigned by the database and has no accessor.
 */
package com.pelberex.onekiss.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 写卡操作状态（待上传）
 */
@DatabaseTable(tableName = "tb_card_operation_state")
public class CardOperationState implements Serializable {
	/**
	 * generatedId makes the database assign this on create; on a new object it stays 0.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String userId;
	@DatabaseField
	private String serviceId;
	@DatabaseField
	private String state;
	@DatabaseField
	private String remark;
	@DatabaseField
	private String createTime;
	@DatabaseField
	private String model;
	@DatabaseField
	private String manufacturer;
	/**
	 * The same five device and app fields as OSBuildBean, stored as columns here.
	 */
	@DatabaseField
	private String sdk;
	@DatabaseField
	private String release;
	@DatabaseField
	private String appVersion;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getSdk() {
		return sdk;
	}

	public void setSdk(String sdk) {
		this.sdk = sdk;
	}

	public String getRelease() {
		return release;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}


}
