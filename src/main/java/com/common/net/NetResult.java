/*
 * Plain holder for a parsed server reply: a string status code, a message and the data array.
 * JsonParser fills it through the setters.
 */
package com.common.net;

/**
 * 接口结果：code（"200" 成功）、message 与数据
 */
public class NetResult {
	private String code;
	private String message;
	private Object[] data;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object[] getData() {
		return data;
	}

	public void setData(Object[] data) {
		this.data = data;
	}
}
