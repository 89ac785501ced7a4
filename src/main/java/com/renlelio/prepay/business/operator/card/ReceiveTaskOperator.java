/*
 * Signs the given parameters, posts them to the receiveIns action under the configured
 * sptsm_interface_url and maps the JSON reply onto a ReceiveTaskOutputVo. The single instance is
 * built with the context passed to the first getInstance call, and that context is kept for every
 * later request.
 */
package com.renlelio.prepay.business.operator.card;

import android.content.Context;

import com.renlelio.base.config.ConfigManager;
import com.renlelio.base.https.CNetHelper;
import com.renlelio.base.utils.JsonUtil;
import com.renlelio.base.utils.LogHelper;
import com.renlelio.base.utils.SignParamsUtil;
import com.renlelio.prepay.business.model.card.ReceiveTaskOutputVo;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

public class ReceiveTaskOperator {
	private static String TAG = "CheckUserSSDOperator";
	private String base_url = null;	
	private static ReceiveTaskOperator receiveTaskOperator = null;
	private static CNetHelper http = null;	
	private Context context;

	/**
	 * Stores the context exactly as passed, which may be an activity; it is not replaced on later
	 * getInstance calls.
	 */
	public ReceiveTaskOperator(Context activity) {
		context = activity;
		base_url = ConfigManager.getInstance().getValueFormFile("sptsm_interface_url");
	}

	public static ReceiveTaskOperator getInstance(Context activity) {
		if (receiveTaskOperator == null) {
			receiveTaskOperator = new ReceiveTaskOperator(activity);
		}

		if (http == null) {
			http = new CNetHelper();
		}

		return receiveTaskOperator;
	}

	public ReceiveTaskOutputVo excute(Map<String, String> params) {
		ReceiveTaskOutputVo res = new ReceiveTaskOutputVo();

		try {
			String url = base_url + "client/receiveIns.action";
			Map<String, String> extractorNew = SignParamsUtil.sign(params);
			// 联网获取结果
			String json = http.doPostData(context, url, extractorNew);
			LogHelper.d(TAG, "联网获取结果：" + json);
			JSONObject jsonObject = JsonUtil.getJSON(json);
			Gson gson = new Gson();
			res = gson.fromJson(jsonObject.toString(),
					ReceiveTaskOutputVo.class);

			// 解析失败
			if (res == null || res.getInfo() == null) {
				res = new ReceiveTaskOutputVo();
				res.setResult("101");
				LogHelper.d(TAG, "json串没有转换成对象");
				return res;
			}

			if (!"0000".equals(res.getInfo().getResult_code())) {
				res.setResult(res.getResult());
			}

		} catch (Exception e) {
			res.setResult("102");
			e.printStackTrace();
		}
		return res;
	}
}
