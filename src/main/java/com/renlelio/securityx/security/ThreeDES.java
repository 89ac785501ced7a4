/*
 * Encrypts UTF-8 text with DESede in ECB mode with PKCS5 padding and returns upper-case hex. Each
 * 8-byte block becomes 16 hex digits. For example, 5 input bytes pad to one block and give 16
 * characters, and 8 bytes gain a full padding block and give 32.
 */
package com.renlelio.securityx.security;

import com.renlelio.securityx.factory.SecurityxFactory;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES 加密（密钥为 SecurityxFactory.MACKEY 的 24 个字符），大写十六进制
 */
public class ThreeDES {

    public static String encode(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        // The key is MACKEY's UTF-8 bytes, and init throws if they do not form a usable DESede
        // key.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SecurityxFactory.MACKEY.getBytes("UTF-8"), "DESede"));
        StringBuilder sb = new StringBuilder();
        for (byte b : cipher.doFinal(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
