/*
 * Sends a URL-encoded form POST and returns the whole response body as an in-memory stream. The
 * target address first passes through AppManager.pointAtServer. The body is read fully so the
 * connection can be closed before returning. A status other than 200 and any other exception both
 * reach the caller as a NetException.
 */
package com.common.net;

import android.content.Context;

import com.pelberex.onekiss.app.AppManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 表单 POST，返回应答正文的流
 */
public class HttpRequester {

	/**
	 * @param accept 期望的应答类型，如 "json"
	 */
	public static InputStream httpHeader(Context context, String url, HashMap<String, String> params, String accept)
			throws NetException {
		StringBuilder form = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Builds key=value pairs joined by '&', each part UTF-8 URL-encoded, and a null
				// value becomes an empty string. For example, {a=1, b=null} gives "a=1&b=", with
				// the order following the HashMap.
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(AppManager.pointAtServer(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// The accept argument is only the subtype; for example, "json" becomes
			// "application/json".
			conn.setRequestProperty("Accept", "application/" + accept);
			try {
				try (OutputStream out = conn.getOutputStream()) {
					out.write(form.toString().getBytes("UTF-8"));
				}
				// Any status other than 200, including other 2xx codes, is treated as a failure.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new NetException("HTTP " + conn.getResponseCode());
				}
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				try (InputStream in = conn.getInputStream()) {
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						body.write(buf, 0, n);
					}
				}
				// Copying into memory lets the finally block disconnect while the caller still
				// reads the body.
				return new ByteArrayInputStream(body.toByteArray());
			} finally {
				conn.disconnect();
			}
		} catch (NetException e) {
			// Rethrown as it is, so the HTTP status message is not wrapped a second time by the
			// general catch below.
			throw e;
		} catch (Exception e) {
			throw new NetException(e.toString());
		}
	}
}
