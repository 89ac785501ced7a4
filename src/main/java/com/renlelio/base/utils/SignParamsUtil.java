package com.renlelio.base.utils;

import com.renlelio.securityx.security.SHA1;

import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数签名：参数按名称排序拼成 k=v&k=v，加上时间戳，SHA-1 摘要作为 sign
 */
public class SignParamsUtil {

    public static final String SIGN = "sign";
    public static final String TIMESTAMP = "timestamp";

    /**
     * Returns a new sorted map, leaving the caller's map untouched. Any incoming sign is removed,
     * a millisecond timestamp is added, and the SHA1 of the joined string is stored as sign.
     */
    public static Map<String, String> sign(Map<String, String> params) throws Exception {
        TreeMap<String, String> signed = new TreeMap<String, String>(params);
        signed.remove(SIGN);
        // The timestamp is added before hashing, so it is part of the signed string. For example,
        // {b=2, a=1} hashes a=1&b=2&timestamp=<millis>.
        signed.put(TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        signed.put(SIGN, SHA1.SHA1(join(signed)));
        return signed;
    }

    /** 除 sign 外的参数按名称排序拼接 */
    public static String join(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (!SIGN.equals(e.getKey())) {
                // Keys come out in natural String order, so upper-case keys sort before lower-case
                // ones, and null values become empty.
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                        .append(e.getValue() == null ? "" : e.getValue());
            }
        }
        return sb.toString();
    }
}
