/*
 * Requests an auth code: getInstance stores the application Context in a static field on every
 * call and lazily creates one shared operator and one CNetHelper. getAuthCodeOperator signs the
 * map, posts it to the authCode action, and parses the reply with JsonUtil and Gson into a
 * GetAuthCodeOutputVo whose result reflects parse failures and codes other than 0000.
 */
package com.renlelio.prepay.business.operator.card;

import android.content.Context;

import com.renlelio.base.config.ConfigManager;
import com.renlelio.base.https.CNetHelper;
import com.renlelio.base.utils.CommonException;
import com.renlelio.base.utils.JsonUtil;
import com.renlelio.base.utils.LogHelper;
import com.renlelio.base.utils.SignParamsUtil;
import com.renlelio.prepay.business.model.card.GetAuthCodeOutputVo;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

/**
 * 获取条形码信息！
 */
@SuppressWarnings("all")
public class GetAuthCodeOperator {
    private Map<String, String> params;
    /**
     * Static and replaced on each getInstance call, so the application Context of the most recent
     * caller is the one used for posting.
     */
    private static Context context;
    private static CNetHelper http = null;
    private static GetAuthCodeOperator getSessionOperate = null;
    private String base_url = ConfigManager.getInstance().getValueFormFile("sptsm_interface_url");
    /**
     * Log lines from this class are written under this tag.
     */
    private static String TAG = "GetSessionOperator";
    private String iccid;

    public GetAuthCodeOperator() {

    }

    public static GetAuthCodeOperator getInstance(Context lc) {
        context = lc.getApplicationContext();
        if (getSessionOperate == null) {
            getSessionOperate = new GetAuthCodeOperator();
        }
        if (http == null) {
            http = new CNetHelper();
        }
        return getSessionOperate;
    }

    public GetAuthCodeOutputVo getAuthCodeOperator(Map<String, String> map) throws CommonException {
        // The field keeps the caller's unsigned map; the local params below shadows it and holds
        // the signed one.
        this.params = map;
        GetAuthCodeOutputVo output = new GetAuthCodeOutputVo();
        try {
            String url = base_url + "client/authCode.action";
            Map<String, String> params = SignParamsUtil.sign(map);
            String result = http.doPostData(context, url, params);
            LogHelper.d(TAG, "联网获取结果：" + result);
            JSONObject jsonObject = JsonUtil.getJSON(result);
            Gson gson = new Gson();
            output = gson.fromJson(jsonObject.toString(), GetAuthCodeOutputVo.class);
            if (output == null || output.getInfo() == null) {
                output = new GetAuthCodeOutputVo();
                output.setResult("101");
                LogHelper.d(TAG, "json串没有转换成对象");
            } else if (!"0000".equals(output.getInfo().getResult_code())) {
                output.setResult(output.getInfo().getResult_code());
            }
        } catch (Exception e) {
            // Every exception is caught here and turned into 102, so the declared CommonException
            // never leaves this method's body.
            output.setResult("102");
            e.printStackTrace();
        }
        return output;
    }

}
