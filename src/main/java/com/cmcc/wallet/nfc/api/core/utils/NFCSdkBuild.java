/*
 * Holds the SDK version number and name as mutable public statics; instances carry no state of
 * their own.
 */
package com.cmcc.wallet.nfc.api.core.utils;

import java.io.Serializable;

public class NFCSdkBuild implements Serializable {
	
	private static final long serialVersionUID = -61877152990921440L;
	
	/**
     * SDK版本号
     */
	public static int SDK_INT = 2;
	
	/**
     * SDK版本名
     */
	public static String SDK_INT_NAME = "3.9.100";

}
