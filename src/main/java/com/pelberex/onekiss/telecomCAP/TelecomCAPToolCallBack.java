/*
 * Declares a single callback that hands a result code and its result text back to the caller.
 */
package com.pelberex.onekiss.telecomCAP;

public interface TelecomCAPToolCallBack {

	public void result(String resultcode, String result);
}
