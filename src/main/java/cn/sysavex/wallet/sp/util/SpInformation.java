/*
 * Process-wide mutable static fields; AppInformation.getInstance fills UID and HASH while they are
 * still 0 or null.
 */
package cn.sysavex.wallet.sp.util;

/**
 * SP信息<br>
 * 保存SP相关信息:
 * 应用的UID信息
 * 应用的SHA1信息
 * 手机号等
 * 
 */
public class SpInformation {
	public static String TAG  = "OSA";
	public static int UID = 0;
	
	public static String HASH = null;
	
	public static String spid = null;
	
	public static String authCode = null;
	
	/**
	 * 手机号
	 */
	public static String msisdn = null;
}
