/*
 * Checked exception that carries only a message and reports a failed network request.
 */
package com.common.net;

/**
 * 网络请求失败
 */
public class NetException extends Exception {

	public NetException(String message) {
		super(message);
	}
}
