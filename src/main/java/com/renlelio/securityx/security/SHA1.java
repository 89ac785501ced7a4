/*
 * Hashes the UTF-8 bytes of the text and writes each byte as two upper-case hex digits, giving a
 * 40-character string.
 */
package com.renlelio.securityx.security;

import java.security.MessageDigest;

/**
 * SHA-1 摘要，大写十六进制
 */
public class SHA1 {

    public static String SHA1(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
