/*
 * Parses JSON into the given class with a new Gson each call. Any parse error returns null.
 */
package com.pelberex.onekiss.util;

import com.google.gson.Gson;

/**
 * Gson 解析，失败时返回 null
 */
public class GsonTools {

	public static <T> T getData(String json, Class<T> cls) {
		try {
			return new Gson().fromJson(json, cls);
		} catch (Exception e) {
			return null;
		}
	}
}
