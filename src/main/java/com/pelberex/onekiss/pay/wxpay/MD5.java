/*
 * Hashes a byte array with MD5 and returns 32 lower-case hex characters, two for each digest byte;
 * on any exception it returns null rather than throwing.
 */
package com.pelberex.onekiss.pay.wxpay;

import java.security.MessageDigest;

/**
 * MD5 摘要，小写十六进制
 */
public class MD5 {

	public static String getMessageDigest(byte[] buffer) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(buffer)) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
