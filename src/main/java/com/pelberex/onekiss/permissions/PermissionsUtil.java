/*
 * Checks and requests runtime permissions grouped by PermissionType. Both public methods first
 * work out which permissions in the group are not yet granted. isOpenPermissions reports whether
 * that list is empty, and checkAndRequestPermissions asks only for the missing ones, with
 * REQUEST_CODE so the activity's result callback can match the answer.
 */
package com.pelberex.onekiss.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限检测与申请（请求码 1）
 */
public class PermissionsUtil {

	public static final int REQUEST_CODE = 1;

	public enum PermissionType {
		/** 存储与读取手机状态（SIM 卡信息） */
		Special(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);

		/**
		 * The permission names of the group, checked and requested in the order they are declared.
		 */
		final String[] permissions;

		PermissionType(String... permissions) {
			this.permissions = permissions;
		}
	}

	public static boolean isOpenPermissions(Activity activity, PermissionType type) {
		return missing(activity, type).isEmpty();
	}

	public static void checkAndRequestPermissions(Activity activity, PermissionType type) {
		List<String> missing = missing(activity, type);
		// When everything is granted no request is made, so the activity gets no permission result
		// callback.
		if (!missing.isEmpty()) {
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
		}
	}

	private static List<String> missing(Activity activity, PermissionType type) {
		List<String> missing = new ArrayList<String>();
		for (String permission : type.permissions) {
			// Each permission is checked on its own, so a partly granted group requests only the
			// rest.
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		return missing;
	}
}
