/*
 * Holds string constants for notification codes. The three short codes are two characters long.
 * The rest are four-character codes grouped in pairs by a shared two-digit prefix, where a success
 * constant ends in "00" and a failure constant ends in "01" or "02". Names such as FALI and
 * SCC_SYN are used exactly as written.
 */
package com.pelberex.onekiss.telecomCAP;

/**
 * 电信CAP通知编码
 */
public class TelecomNotifiCode{

	public static final String SUC = "00";

	public static final String FALI = "01";

	public static final String WORKING = "02";

	public static final String SUC_REGIST = "0400";

	public static final String FAIL_REGIST = "0401";

	/**
	 * Shares the "04" prefix with the two registration codes but ends in "02".
	 */
	public static final String FAIL_3REGIST = "0402";

	public static final String SUC_LOGIN = "0500";

	public static final String FAIL_LOGIN = "0501";

	public static final String SUC_AUTH = "0600";

	public static final String FAIL_AUTH = "0601";

	public static final String SUC_APPLY = "0700";

	public static final String FAIL_APPLY = "0701";
	
	public static final String FAIL_DATA = "0801";
	
	public static final String FAIL_SYN = "0901";
	
	public static final String SCC_SYN = "0900";
	
}
