/*
 * Looks up a card type name by applet AID: getInstance refreshes the static application Context
 * and lazily creates one shared operator and CNetHelper. getCardName posts a single appAid
 * parameter to the queryCtypeName action under the business base URL. The reply is parsed straight
 * from the raw string with Gson, unlike the other operators, which go through JsonUtil first.
 */
package com.renlelio.prepay.business.operator.card;

import android.content.Context;

import com.renlelio.base.config.ConfigManager;
import com.renlelio.base.https.CNetHelper;
import com.renlelio.base.utils.LogHelper;
import com.renlelio.prepay.business.model.card.GetCardNameOutputVo;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 根据AID获取卡名称！
 */
public class GetCardNameOperator {
    private Map<String, String> params;
    private static Context context;
    private static GetCardNameOperator getCardNameOperator = null;
    private static CNetHelper http = null;

    /**
     * Read from a different config key than the other operators, so this call uses whatever base
     * URL that key holds.
     */
    private String base_url = ConfigManager.getInstance().getValueFormFile("bussiness_interface_url");
    private static String TAG = "GetCardNameOperator";

    public GetCardNameOperator() {

    }

    public static GetCardNameOperator getInstance(Context lc) {
        context = lc.getApplicationContext();
        if (getCardNameOperator == null) {
            getCardNameOperator = new GetCardNameOperator();
        }
        if (http == null) {
            http = new CNetHelper();
        }
        return getCardNameOperator;
    }

    public GetCardNameOutputVo getCardName(String appAid) {
        GetCardNameOutputVo output = new GetCardNameOutputVo();
        try {
            String url = base_url + "client/queryCtypeName.action";
            // Rebuilt on each call with one entry and sent unsigned; it is an instance field of
            // the shared operator.
            params = new LinkedHashMap<>();
            params.put("appAid", appAid);
            String result = http.doPostData(context, url, params);
            LogHelper.d(TAG, "根据appAID获取卡片名称联网返回的结果：" + result);
            Gson gson = new Gson();
            // A null or empty body makes Gson return null, which falls into the 101 branch below.
            output = gson.fromJson(result, GetCardNameOutputVo.class);
            if (output == null || output.getInfo() == null) {
                output = new GetCardNameOutputVo();
                output.setResult("101");
                LogHelper.d(TAG, "根据appAID查询卡片名称json串没有转换成对象");
            } else if (!"0000".equals(output.getInfo().getResult_code())) {
                output.setResult(output.getInfo().getResult_code());
            }
        } catch (Exception e) {
            // Exceptions here are both printed and logged through LogHelper before the caller gets
            // 102.
            output.setResult("102");
            e.printStackTrace();
            LogHelper.e(TAG, "调用接口根据appAID查询卡片名称出错：" + e.toString());
        }
        return output;
    }

}
