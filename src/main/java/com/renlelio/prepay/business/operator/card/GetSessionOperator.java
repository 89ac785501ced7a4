/*
 * Signs the caller's parameters, posts them to the getSession action under the configured
 * sptsm_interface_url and maps the JSON reply onto a GetSessionOutputVo. getInstance must run
 * first, because it sets the shared static context and creates the single operator and HTTP
 * client. Errors never escape getSessionInfo; they come back as result codes on the returned
 * object.
 */
package com.renlelio.prepay.business.operator.card;

import android.content.Context;

import com.renlelio.base.config.ConfigManager;
import com.renlelio.base.https.CNetHelper;
import com.renlelio.base.utils.CommonException;
import com.renlelio.base.utils.JsonUtil;
import com.renlelio.base.utils.LogHelper;
import com.renlelio.base.utils.SignParamsUtil;
import com.renlelio.prepay.business.model.card.GetSessionOutputVo;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

public class GetSessionOperator {
	private static String TAG = "GetSessionOperator";
	private String base_url = null;
	
	private static GetSessionOperator getSessionOperate = null;
	private static CNetHelper http = null;
	private static Context context = null;
	private Map<String, String> params = null;
	private String iccid = null;
	
	public GetSessionOperator()
	{
		base_url = ConfigManager.getInstance().getValueFormFile("sptsm_interface_url");
	}
	/**
	 * Keeps the application context, not the caller's, in the static field and overwrites it on
	 * every call; the operator and client are built only on the first call.
	 */
	public static GetSessionOperator getInstance(Context activity){
		context = activity.getApplicationContext();
		
		if(getSessionOperate == null){
			getSessionOperate = new GetSessionOperator();
		}
		
		if(http == null){
			http = new CNetHelper();
		}
		return getSessionOperate;
	}

	public GetSessionOutputVo getSessionInfo(Map<String, String> params) throws CommonException {
		this.params = params;

		GetSessionOutputVo res = new GetSessionOutputVo();

		try {	
			String url = base_url + "plugin/getSession.action";
			//联网获取结果			
			Map<String, String> extractorNew = SignParamsUtil.sign(params);
			String json = http.doPostData(context, url, extractorNew);
			LogHelper.d(TAG, "联网获取结果："+json);
			JSONObject jsonObject =JsonUtil.getJSON(json);				
			Gson gson = new Gson();
			res = gson.fromJson(jsonObject.toString(), GetSessionOutputVo.class);	

			//解析失败
			if(res==null||res.getInfo()==null)
			{
				res = new GetSessionOutputVo();
				res.setResult("101");
				LogHelper.d(TAG, "json串没有转换成对象");
				return res;							
			}

			// Any code but 0000 is copied into result, so a reply code of 1002 gives result 1002.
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
