/*
 * Sends three user requests (login, email change and verification-code fetch) to one base address.
 * Each builds its URL by appending a relative path to sign_path and passes the parameter map to
 * HttpRequester.httpHeader with "json". A non-null response stream goes to the matching JsonParser
 * method. A null stream makes the method return null rather than throw, so callers must check the
 * result.
 */
package com.common.net;

import com.common.BaseApp;
import com.common.parser.JsonParser;

import java.io.InputStream;
import java.util.HashMap;

public class BaseNetInterface {
    // 服务器签名验证地址
    protected static String sign_path = "http://203.0.113.10:10001/userauth/";

    /**
     * 用户登录
     */
    public static NetResult login(HashMap<String, String> paramMap) throws NetException, Exception {
        String path = "user/login";
        // For example, sign_path plus "user/login" gives the login URL. sign_path ends in a slash,
        // so the relative paths must not start with one.
        InputStream inputStream = HttpRequester.httpHeader(BaseApp.getApp(), sign_path + path, paramMap, "json");
        NetResult netResult = null;
        if (null != inputStream) {
            netResult = JsonParser.parseLogin(inputStream);
        }
        return netResult;
    }

    /**
     * 修改邮箱地址
     */
    public static NetResult updateEmailAddress(HashMap<String, String> paramMap) throws NetException, Exception {
        String path = "user/updatemail";
        InputStream inputStream = HttpRequester.httpHeader(BaseApp.getApp(), sign_path + path, paramMap, "json");
        NetResult netResult = null;
        if (null != inputStream) {
            netResult = JsonParser.parseUpdateEmail(inputStream);
        }
        return netResult;
    }

    /**
     * 获取邮箱验证码
     */
    public static NetResult verifyEmailAddress(HashMap<String, String> paramMap) throws NetException, Exception {
        String path = "user/getverifycode";
        InputStream inputStream = HttpRequester.httpHeader(BaseApp.getApp(), sign_path + path, paramMap, "json");
        NetResult netResult = null;
        if (null != inputStream) {
            netResult = JsonParser.parseVerifyEmail(inputStream);
        }
        return netResult;
    }


}
