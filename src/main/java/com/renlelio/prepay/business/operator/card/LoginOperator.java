/*
 * Posts a login name, password, tag and captcha to the userLogin action under the configured
 * bussiness_interface_url and maps the JSON reply onto a LoginOutputVo. Unlike the other card
 * operators here, the parameters go out unsigned and the reply is parsed straight from the string.
 * getInstance must run first, since it sets the static context and the shared HTTP client.
 */
package com.renlelio.prepay.business.operator.card;

import android.content.Context;

import com.renlelio.base.config.ConfigManager;
import com.renlelio.base.https.CNetHelper;
import com.renlelio.base.utils.LogHelper;
import com.renlelio.prepay.business.model.card.LoginOutputVo;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoginOperator {
    private static String TAG = "LoginOperator";

    private String base_url = null;

    private static LoginOperator loginOperator = null;
    private static CNetHelper http = null;
    private static Context context = null;
    private Map<String, String> params = null;

    public LoginOperator() {
        base_url = ConfigManager.getInstance().getValueFormFile(
                "bussiness_interface_url");
    }

    public static LoginOperator getInstance(Context activity) {
        context = activity.getApplicationContext();
        if (loginOperator == null) {
            loginOperator = new LoginOperator();
        }

        if (http == null) {
            http = new CNetHelper();
        }

        return loginOperator;
    }

    /**
     * 登录接口
     */
    public LoginOutputVo login(String loginName, String loginPwd, String tag, String captcha) {
        LoginOutputVo res = new LoginOutputVo();

        try {
            String url = base_url + "client/userLogin.action";
            // A LinkedHashMap keeps insertion order, so parameters are posted and logged in the
            // order they are put.
            params = new LinkedHashMap<String, String>();
            params.put("loginName", loginName);
            params.put("tag", tag);
            params.put("captcha", captcha);
            LogHelper.d(TAG,"登录入参：" + params.toString());

            // The password is added after the log line, so it stays out of the logged parameters;
            // moving this put above the log would write it to the log.
            params.put("loginPWD", loginPwd);

            //联网获取结果
            String json = http.doPostData(context, url, params);
            LogHelper.d(TAG,"联网获取结果：" + json);

            Gson gson = new Gson();
            res = gson.fromJson(json, LoginOutputVo.class);

            if(res==null||res.getInfo()==null){
                res = new LoginOutputVo();
                res.setResult("101");
                LogHelper.d(TAG,"json串没有转换成对象");
                return res;
            }
            // Every code other than 0000 is reported as 102, the same value that is set when an
            // exception is caught below.
            if (!"0000".equals(res.getInfo().getResult_code())) {
                res.setResult("102");
            }
        } catch (Exception e) {
            res.setResult("102");
            e.printStackTrace();
        }

        return res;
    }
}
