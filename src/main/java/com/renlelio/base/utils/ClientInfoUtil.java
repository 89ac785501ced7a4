/*
 * Reads the running app's package name, version name and version code from the given Context and
 * its PackageManager, logging each value; every method returns null instead of throwing when the
 * lookup fails.
 */
package com.renlelio.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 获取客户端工具类
 * 
 */
public class ClientInfoUtil {	
    private static final String	TAG	= "ClientInfoUtil";

    /**
	 * 获取当前包名
	 * 
	 * @param context
	 * @return 包名
	 */
	public static String getPackegeName(Context context) {		
		String pkName = null;		
		try{			
			pkName = context.getPackageName();
			LogHelper.d(TAG, "pkName:" + pkName);			
		}catch(Exception e){
		
		}

		return pkName;
	}

	/**
	 * @category 获取当前版本名称
	 * @param context
	 * @return version
	 */
	public static String getVersionName(Context context) {

		String version = null;
		try {
			PackageManager pm = context.getPackageManager();
			// Flag 0 requests no extra PackageInfo sections; versionName and versionCode are
			// filled without any.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
			LogHelper.d(TAG, "versionName:" + version);
		}catch(Exception e){

		}
		
		return version;
	}

	/**
	 * @category 获取当前版本号
	 * @param context
	 * @return version
	 */
	public static String getVersionCode(Context context) {
		String code = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			// The int versionCode is turned into text, so 12 comes back as "12"; callers that want
			// a number must parse it and handle null.
			code = String.valueOf(pi.versionCode);
			LogHelper.d(TAG, "versionCode:" + code);
			
		}catch(Exception e){
			
		}				
		return code;
	}
}
