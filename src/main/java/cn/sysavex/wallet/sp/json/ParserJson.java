/*
 * Unpacks service replies of the form {"body": "<json text>"}, where the body text holds oprResult
 * and oprDesc. parseResponse stores the inner object in a shared field that the two public methods
 * then read. As a side effect, it copies oprDesc into the static ResponseCode.ERROR_INFO.
 */
package cn.sysavex.wallet.sp.json;

import cn.sysavex.wallet.sp.util.IosaLogUtil;
import cn.sysavex.wallet.sp.util.ResponseCode;
import cn.sysavex.wallet.sp.util.SpInformation;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 功能描述 解析字符串
 */
public class ParserJson {

	/**
	 * 实例
	 */
	static ParserJson instance;
	private JSONObject json;
	private String bodyKey = "body";
	private String resultKey = "oprResult";
	private String descKey = "oprDesc";

	/**
	 * 单例
	 */
	private ParserJson() {
	}

	/**
	 * 实例化该类
	 */
	private static synchronized void ensureInstance() {
		if (instance == null) {
			instance = new ParserJson();
		}
	}

	/**
	 * 解析json
	 * 
	 * @param jsonJson
	 */
	private void parseResponse(String jsonJson) {
		try {
			IosaLogUtil.d(SpInformation.TAG, "ParserJson：" + jsonJson);
			this.json = ((JSONObject) new JSONTokener(jsonJson).nextValue());
			String json1 = this.json.getString(this.bodyKey);
			IosaLogUtil.d(SpInformation.TAG, "json1：" + json1);
			// The body is parsed a second time, because it arrives as JSON text inside a string
			// member, not as a nested object.
			this.json = ((JSONObject) new JSONTokener(json1).nextValue());
			// oprDesc is required. If it is missing, the catch below replaces the parsed object
			// with an empty one, and a present oprResult is lost too.
			ResponseCode.ERROR_INFO = this.json.getString(this.descKey);
			IosaLogUtil.d(SpInformation.TAG, "initJSONTokener ERROR_INFO："
					+ ResponseCode.ERROR_INFO);
			IosaLogUtil.d(SpInformation.TAG, "initJSONTokener oprResult："
					+ this.json.getString(this.resultKey));
		} catch (JSONException e) {
			// An empty object makes the caller's getInt or getString throw, so the public methods
			// fall back to FAIL or an empty string.
			this.json = new JSONObject();
			e.printStackTrace();
		}

	}

	/**
	 * 获取实例
	 * 
	 * @return ParserJson实例
	 */
	public static ParserJson getInstance() {
		if (instance == null) {
			ensureInstance();
		}
		return instance;
	}

	/**
	 * 解析JSON内容
	 * 
	 * @param jsonJson
	 *            json
	 * @return 解析结果，是一个对应的解析成功的码
	 */
	public int jsonParserOutInt(String jsonJson) {
		try {
			if (jsonJson == null) {
				// A null reply maps to NETWORK_ABNORMAL and any parse failure maps to FAIL. For
				// example, a body of {"oprResult":7,"oprDesc":"x"} returns 7.
				return ResponseCode.NETWORK_ABNORMAL;
			} else {
				parseResponse(jsonJson);
				return json.getInt(resultKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ResponseCode.FAIL;
	}

	/**
	 * 解析JSON内容
	 * 
	 * @param jsonJson
	 *            json
	 * @return 解析内容
	 */
	public String jsonParserOutString(String jsonJson) {
		if (jsonJson == null) {
			// Unlike the int version, a null reply gives null and a failure gives an empty string.
			// getString also turns a numeric oprResult such as 7 into "7".
			return null;
		} else {
			try {
				parseResponse(jsonJson);
				return json.getString(resultKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
}
