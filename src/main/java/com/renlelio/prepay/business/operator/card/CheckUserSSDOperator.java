/*
 * Runs the SSD instance check: the request map is signed by SignParamsUtil, posted to the
 * checkUserSSD action under the configured base URL, and the reply is parsed through JsonUtil and
 * Gson into a CheckUserSSDOutputVo. getInstance keeps one operator and one CNetHelper in static
 * fields, and excute depends on both.
 */
package com.renlelio.prepay.business.operator.card;

import android.content.Context;

import com.renlelio.base.config.ConfigManager;
import com.renlelio.base.https.CNetHelper;
import com.renlelio.base.utils.JsonUtil;
import com.renlelio.base.utils.LogHelper;
import com.renlelio.base.utils.SignParamsUtil;
import com.renlelio.prepay.business.model.card.CheckUserSSDOutputVo;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

/**
 * 调用安全域实例查询接口！
 */
public class CheckUserSSDOperator {
    private static String TAG = "CheckUserSSDOperator";
    private String base_url = ConfigManager.getInstance().getValueFormFile("sptsm_interface_url");
    private Context context;
    private static CheckUserSSDOperator checkUserSSDOperator = null;
    private static CNetHelper http = null;

    public CheckUserSSDOperator(Context cxt) {
        context = cxt;
    }

    public static CheckUserSSDOperator getInstance(Context lc) {
        if (checkUserSSDOperator == null) {
            checkUserSSDOperator = new CheckUserSSDOperator(lc);
        }
        if (http == null) {
            http = new CNetHelper();
        }
        return checkUserSSDOperator;
    }

    /**
     * @param map 请求参数
     */

    public CheckUserSSDOutputVo excute(Map<String, String> map) {
        CheckUserSSDOutputVo output = new CheckUserSSDOutputVo();
        try {
            String url = base_url + "client/checkUserSSD.action";
            // The map that is posted is what sign returns, not the caller's map as given.
            Map<String, String> params = SignParamsUtil.sign(map);
            String result = http.doPostData(context, url, params);
            LogHelper.d(TAG, "安全域实例查询接口联网获取结果：" + result);
            JSONObject jsonObject = JsonUtil.getJSON(result);
            Gson gson = new Gson();
            output = gson.fromJson(jsonObject.toString(), CheckUserSSDOutputVo.class);
            // 101 when the reply did not parse into an object with info; otherwise a code other
            // than 0000 replaces result, so a reply code of 1001 becomes the result while 0000
            // leaves it untouched.
            if (output == null || output.getInfo() == null) {
                output = new CheckUserSSDOutputVo();
                output.setResult("101");
                LogHelper.d(TAG, "安全域实例查询接口json串没有转换成对象");
            } else {
                if (!"0000".equals(output.getInfo().getResult_code())) {
                    output.setResult(output.getInfo().getResult_code());
                }
            }
        } catch (Exception e) {
            // Failures are only printed, not logged through LogHelper, and the caller sees 102.
            output.setResult("102");
            e.printStackTrace();
        }
        return output;
    }
}
