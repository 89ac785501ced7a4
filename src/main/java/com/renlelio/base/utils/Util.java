/*
 * Converts between hexadecimal text and byte arrays.
 */
package com.renlelio.base.utils;

public class Util {

	/**
	 * 将十六进制字符串转换为byte数组
	 */
	public static byte[] HexStringToBytes(String strHex) {
		String strUpperTempmydata = strHex.toUpperCase();
		int iIndex=strUpperTempmydata.indexOf('\"');
		// A quote after the first character cuts the text to what lies between that quote and the
		// last character, so x"0A1B" becomes 0A1B; a quote at index 0 is left in place.
		if(iIndex>0)
		{
			strUpperTempmydata=strUpperTempmydata.substring(iIndex+1, strHex.length()-1);
		}
		// Integer division means an odd-length input drops its last character.
		int ibyteLen = strUpperTempmydata.length() / 2;
		byte[] bResult = new byte[ibyteLen];
		for (iIndex = 0; iIndex <ibyteLen; iIndex++) {
			char h1 = strUpperTempmydata.charAt(2 * iIndex);
			char h2 = strUpperTempmydata.charAt(2 * iIndex + 1);
			// Subtracting 48 maps '0'..'9' to 0..9, and the further 7 maps 'A'..'F' to 10..15; for
			// "1F" that gives 1*16+15 = 31.
			byte s1 = (byte) (h1 - 48);
			if (s1 > 9)
				s1 -= 7;
			byte s2 = (byte) (h2 - 48);
			if (s2 > 9)
				s2 -= 7;
			bResult[iIndex] = (byte) (s1 * 16 + s2);
		}
		return bResult;
	}
	
	/**
	 * 将byte数组转换为16进制字符串
	 */
	public static String getHexString(byte[] b, int start) {
		String result = "";
		for (int i = start; i < b.length; i++) {
			// Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so 0x0A
			// gives "10a" and then "0a": lowercase, two digits per byte.
			result = result + (Integer.toString((b[i] & 0xFF) + 0x100, 16)).substring(1);
		}
		return result;
	}

	public static String getHexString(byte[] b, int start, int len) {
		String result = "";
		for (int i = start; i < start + len; i++) {
			result = result + (Integer.toString((b[i] & 0xFF) + 0x100, 16)).substring(1);
		}
		return result;
	}
	
	
}
