/*
 * Thin wrappers over Util that convert hex strings to bytes and bytes to hex strings, with
 * encoding forced to upper case.
 */
package com.pelberex.onekiss.simCardtools;

import com.renlelio.base.utils.Util;

/**
 * 十六进制编解码（转换由 com.renlelio.base.utils.Util 完成）
 */
public class HexCodec {

	public static byte[] hexDecode(String hex) {
		return Util.HexStringToBytes(hex);
	}

	public static String hexEncode(byte[] bytes) {
		return Util.getHexString(bytes, 0).toUpperCase();
	}
}
