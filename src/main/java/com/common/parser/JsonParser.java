/*
 * Reads a whole response stream as UTF-8 text and turns its top-level JSON object into a
 * NetResult. The three public entry points share the same parse and differ only in name.
 */
package com.common.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.common.net.NetResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 解析 {"code","message","data":[...]} 形式的应答
 */
public class JsonParser {

	public static NetResult parseLogin(InputStream in) throws Exception {
		return parse(in);
	}

	public static NetResult parseUpdateEmail(InputStream in) throws Exception {
		return parse(in);
	}

	/** data[0] 为验证码，data[1] 为提示 */
	public static NetResult parseVerifyEmail(InputStream in) throws Exception {
		return parse(in);
	}

	/**
	 * Reads the stream to its end but does not close it; closing stays with the caller.
	 */
	private static NetResult parse(InputStream in) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		JSONObject json = JSON.parseObject(body.toString("UTF-8"));
		NetResult result = new NetResult();
		// code and message are read as strings, and a key that is absent gives null.
		result.setCode(json.getString("code"));
		result.setMessage(json.getString("message"));
		JSONArray data = json.getJSONArray("data");
		// A missing "data" array becomes an empty array, so callers can read getData().length
		// without a null check.
		result.setData(data == null ? new Object[0] : data.toArray());
		return result;
	}
}
