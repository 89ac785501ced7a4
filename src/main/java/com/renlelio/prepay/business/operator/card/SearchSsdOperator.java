/*
 * Signs the caller's parameters, posts them to the searchSSD action under the configured
 * sptsm_interface_url and maps the JSON reply onto a SearchSsdOutputVo. getInstance refreshes the
 * static application context on each call and creates the single operator and HTTP client once.
 * searchSsd reports every failure through the result field instead of throwing.
 */
package com.renlelio.prepay.business.operator.card;

import android.content.Context;

import com.renlelio.base.config.ConfigManager;
import com.renlelio.base.https.CNetHelper;
import com.renlelio.base.utils.CommonException;
import com.renlelio.base.utils.JsonUtil;
import com.renlelio.base.utils.LogHelper;
import com.renlelio.base.utils.SignParamsUtil;
import com.renlelio.prepay.business.model.card.SearchSsdOutputVo;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

public class SearchSsdOperator {

	private static String TAG = "SearchSsdOperator";
	private String base_url = null;

	private static SearchSsdOperator searchSsdOperator = null;
	private static CNetHelper http = null;
	private static Context context = null;
	private Map<String, String> params = null;

	public SearchSsdOperator(){
		base_url = ConfigManager.getInstance().getValueFormFile("sptsm_interface_url");
	}

	/**
	 * 获取对象
	 */
	public static SearchSsdOperator getInstance(Context activity) {
		// Each call overwrites the shared context, using the application context rather than the
		// caller's.
		context = activity.getApplicationContext();
		if (searchSsdOperator == null) {
			searchSsdOperator = new SearchSsdOperator();
		}
		if (http == null) {
			http = new CNetHelper();
		}

		return searchSsdOperator;
	}

	public SearchSsdOutputVo searchSsd(Map<String, String> params) throws CommonException {
		this.params = params;
		SearchSsdOutputVo res = new SearchSsdOutputVo();
		try {
			String url = base_url + "client/searchSSD.action";
			//对入参做签名	
			Map<String, String> extractorNew = SignParamsUtil.sign(params);
			//联网获取结果
			String json = http.doPostData(context, url, extractorNew);
			LogHelper.d(TAG, "查询安全域信息联网获取结果：" + json);
			JSONObject jsonObject =JsonUtil.getJSON(json);
			Gson gson = new Gson();
			res = gson.fromJson(jsonObject.toString(), SearchSsdOutputVo.class);
			//解析失败
			if(res==null||res.getInfo()==null)
			{
				res = new SearchSsdOutputVo();
				res.setResult("101");
				LogHelper.d(TAG, "安全域查询接口json串没有转换成对象");
				return res;			
			}
			// A non-0000 code from info becomes result, so 2001 gives result 2001; with 0000,
			// result is left as parsed.
			if(!"0000".equals(res.getInfo().getResult_code())){
				res.setResult(res.getInfo().getResult_code());
			}

		} catch (Exception e) {
			res.setResult("102");
			e.printStackTrace();
		}

		return res;
	}
}
