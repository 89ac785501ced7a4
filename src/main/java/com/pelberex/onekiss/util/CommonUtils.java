/*
 * Helpers that return the version name, or an empty string in place of null, and that run chmod as
 * a separate process, wait for it and print any failure.
 */
package com.pelberex.onekiss.util;

import android.content.Context;

import com.renlelio.base.utils.ClientInfoUtil;

/**
 * 通用工具
 */
public class CommonUtils {

	/**
	 * 当前版本名（由 ClientInfoUtil 读取）
	 */
	public static String getVersion(Context context) {
		String version = ClientInfoUtil.getVersionName(context);
		return version == null ? "" : version;
	}

	/**
	 * 修改文件权限，如 "644"
	 */
	public static void chmod(String mode, String path) {
		try {
			// The argument array is passed to the process without shell parsing, so a path with
			// spaces stays one argument.
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
