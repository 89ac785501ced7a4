/*
 * Network helpers. getNetState sorts the active connection into Wi-Fi, mobile or none. doPostData
 * sends a UTF-8 form POST to a url rewritten by AppManager.pointAtServer and returns the body as a
 * string. The POST blocks the calling thread for up to the 15 s connect and 30 s read timeouts.
 */
package com.renlelio.base.https;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelberex.onekiss.app.AppManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 联网：表单 POST 与网络状态
 */
public class CNetHelper {

    /** getNetState：Wi-Fi */
    public static final int NET_WIFI = 1;
    /** getNetState：移动网络 */
    public static final int NET_MOBILE = 2;
    /** getNetState：无网络 */
    public static final int NET_NONE = 3;

    /**
     * Any connected type that is not Wi-Fi, such as Ethernet, is reported as NET_MOBILE.
     */
    public static int getNetState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_WIFI : NET_MOBILE;
    }

    /**
     * 表单 POST，返回应答正文；HTTP 错误时抛出异常
     */
    public String doPostData(Context context, String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Keys and values are URL-encoded and joined with &, in the map's iteration order.
            // Null values become empty, so {a=1, b=null} gives a=1&b=.
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(AppManager.pointAtServer(url)).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        try {
            // The request body is written and the stream closed before the response code is read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // Any status other than 200, including other 2xx codes, throws an Exception naming the
            // code.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Reads until end of stream, since read returns -1 there and at least one byte
                // otherwise.
                for (int n; (n = in.read(buf)) > 0;) {
                    body.write(buf, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            // Runs in finally, so the connection is released on both success and failure.
            conn.disconnect();
        }
    }
}
