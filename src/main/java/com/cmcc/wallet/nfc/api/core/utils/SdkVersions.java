/*
 * Groups two mode bit flags with two version-name strings, the latter kept as mutable statics.
 */
package com.cmcc.wallet.nfc.api.core.utils;

/**
 * 版本定义类
 */
public final class SdkVersions {
	
	public static final int MODE_PRIMARY = 0x01;
	
	public static final int MODE_SECONDARY = 0x02;
	
	public static String VERSION_NAME = "3.9.83"; 
	
	public static String SDK_VERSION_NAME = "3.9.100";
}
