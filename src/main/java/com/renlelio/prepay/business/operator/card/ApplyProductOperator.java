/*
 * Posts the product application request and turns the reply into an ApplyProductOutputVo.
 * getInstance hands out one shared operator and one shared CNetHelper; excute builds the URL from
 * a configured base, posts the map unsigned, parses the body through JsonUtil and Gson, and maps
 * failures onto result codes. excute relies on the http helper that getInstance creates.
 */
package com.renlelio.prepay.business.operator.card;

import android.content.Context;

import com.renlelio.base.config.ConfigManager;
import com.renlelio.base.https.CNetHelper;
import com.renlelio.base.utils.JsonUtil;
import com.renlelio.base.utils.LogHelper;
import com.renlelio.prepay.business.model.card.ApplyProductOutputVo;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

/**
 * 产品申请！
 */
public class ApplyProductOperator {
    private static String TAG = "ApplyProductOperator";
    private String base_url = ConfigManager.getInstance().getValueFormFile("sptsm_interface_url");
    private Context context;
    /**
     * Created on the first getInstance call with that call's Context; later calls reuse it and
     * ignore their own Context.
     */
    private static ApplyProductOperator applyProductOperator = null;
    private static CNetHelper http = null;

    public ApplyProductOperator(Context cxt) {
        context = cxt;
    }

    public static ApplyProductOperator getInstance(Context lc) {
        if (applyProductOperator == null) {
            applyProductOperator = new ApplyProductOperator(lc);
        }
        if (http == null) {
            http = new CNetHelper();
        }
        return applyProductOperator;
    }

    /**
     * @param map 请求参数,无业务参数
     */
    public ApplyProductOutputVo excute(Map<String, String> map) {
        ApplyProductOutputVo output = new ApplyProductOutputVo();
        try {
            String url = base_url + "client/applyProduct.action";
            String result = http.doPostData(context, url, map);
            LogHelper.d(TAG, "联网获取结果：" + result);
            JSONObject jsonObject = JsonUtil.getJSON(result);
            Gson gson = new Gson();
            output = gson.fromJson(jsonObject.toString(), ApplyProductOutputVo.class);
            // No parsed object or no info object gives 101; an info code other than 0000 is copied
            // into result; 0000 leaves result as parsed.
            if (output == null || output.getInfo() == null) {
                output = new ApplyProductOutputVo();
                output.setResult("101");
                LogHelper.d(TAG, "json串没有转换成对象");
            } else if (!"0000".equals(output.getInfo().getResult_code())) {
                output.setResult(output.getInfo().getResult_code());
            }
        } catch (Exception e) {
            // Any exception in the request or parsing, such as a network failure, lands here and
            // yields 102 on whichever output object was current.
            output.setResult("102");
            e.printStackTrace();
            LogHelper.e(TAG, "调用产品申请接口失败:" + e.toString());
        }

        return output;

    }
}
