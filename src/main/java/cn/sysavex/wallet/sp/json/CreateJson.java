/*
 * Builds the request string sent to the service: a JSON object whose single "body" member holds
 * the business code, the command, the caller's package name, a hash constant, and the spid,
 * authcode and msisdn from SpInformation. getInstance must be called before createJson, because
 * the package name comes from the context it stores.
 */
package cn.sysavex.wallet.sp.json;

import android.content.Context;

import cn.sysavex.wallet.sp.util.IosaLogUtil;
import cn.sysavex.wallet.sp.util.SpInformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成json字符串
 * 
 */
public class CreateJson {
	/**
	 * 实例
	 */
	private static CreateJson instance;

	/**
	 * 上下文信息
	 */
	private static Context context;

	/**
	 * 单例模式
	 */
	private CreateJson() {

	}

	/**
	 * 实例化该类
	 */
	private static synchronized void ensureInstance() {
		if (instance == null) {
			instance = new CreateJson();
		}
	}

	/**
	 * 获取实例
	 * 
	 * @param con
	 *            上下文信息
	 * @return CreateJson实例
	 */
	public static CreateJson getInstance(Context con) {
		if (instance == null) {
			ensureInstance();
		}
		context = con;
		return instance;
	}

	/**
	 * 生成json
	 * 
	 * @param business
	 *            命令ID
	 * @param command
	 *            命令内容
	 * @return json字符串
	 */
	public String createJson(String business, String command) {
		JSONObject jsonObjBody = null;
		JSONObject jsonResult = new JSONObject();
		jsonObjBody = new JSONObject();
		try {
			jsonObjBody.put("business", business);
			// A null command is replaced by a fixed default string, so every body carries a
			// command member.
			if (command == null) {
				jsonObjBody.put("command", "123456");
			} else {
				jsonObjBody.put("command", command);
			}
			jsonObjBody.put("packageName", context.getPackageName());
			jsonObjBody.put("sha1", SpInformation.HASH);
			jsonObjBody.put("spid", SpInformation.spid);
			jsonObjBody.put("authcode", SpInformation.authCode);
			jsonObjBody.put("msisdn", SpInformation.msisdn);

			jsonResult.put("body", jsonObjBody);
			// JSONObject.put with a null value removes the key. Once msisdn is cleared here, later
			// requests leave the msisdn member out until checkDevice sets it again.
			SpInformation.msisdn = null;// 单次调用
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 只记录业务类型，不记录授权码等敏感内容
		IosaLogUtil.d(SpInformation.TAG, "createJson：" + business);
		return jsonResult.toString();
	}
}
