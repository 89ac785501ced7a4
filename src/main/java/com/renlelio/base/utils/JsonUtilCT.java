/*
 * Parses ctwallet responses into Info objects: getInfo reads the billing reply's status and
 * transaction data, and getAuthInfo reads the authentication reply's status, result, data and
 * description. isSuccess and isBusSuccess judge these replies, and obtainBusErrorDescribe turns an
 * authentication reply into a message. Parse failures are logged, and the Info's status is set to
 * "00040000", which the success checks reject.
 */
package com.renlelio.base.utils;

import com.renlelio.prepay.business.model.ctwallet.Info;

import org.json.JSONException;
import org.json.JSONObject;

/***************************************************
 * File Name : JsonUtilCT.java
 *
 * Description : json数据解析
 *************************************************/
public class JsonUtilCT {
    private static final String TAG = "JsonUtilCT";

    /**
     * @category 联网获取json数据解析
     * @param data
     * @return
     */
    public static JSONObject getJSON(String data) {
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            LogHelper.e("联网获取json数据解析失败," + "发生错误类：JsonUtil；发生错误方法：getJSON；错误信息:", e.toString());
        }
        return null;
    }

    /**
     * ctwallet接口
     * @param data 计费接口
     * @return
     */
    public static Info getInfo(String data) {
        // Info is built inside try before parsing, so even invalid text returns a non-null Info
        // rather than null.
        Info info = null;
        try {
            info = new Info();
            JSONObject jsonObject = JsonUtilCT.getJSON(data);
            if (jsonObject == null) {
                // Turning a null parse into a JSONException routes bad text to the same catch that
                // sets the failure status.
                throw new JSONException("invalid json data");
            }
            info.setmOprResultStatus(jsonObject.getString("oprResultStatus"));
            info.setmOprTransactionWData(jsonObject.getString("oprTransactionWData"));
            LogHelper.d(TAG,
                    "oprResultStatus:" + info.getmOprResultStatus() + "\n" + "oprTransactionWData:" + info.getmOprTransactionWData());
        } catch (JSONException e) {
            info.setmOprResultStatus("00040000");
            LogHelper.e("联网获取json数据解析失败," + "发生错误类：JsonUtil；发生错误方法：getInfo；错误信息:", e.toString());
        }
        return info;
    }

    /**
     *
     * @param data 鉴权接口
     * @return
     */
    public static Info getAuthInfo(String data) {
        Info info = null;
        try {
            info = new Info();
            JSONObject jsonObject = JsonUtilCT.getJSON(data);
            if (jsonObject == null) {
                throw new JSONException("invalid json data");
            }
            info.setmOprResultStatus(jsonObject.getString("oprResultStatus"));
            // getInt throws if oprResult is missing or not a number; the status read from the
            // reply is then overwritten in the catch, while fields read earlier stay set.
            info.setOprResult(jsonObject.getInt("oprResult"));
            info.setOprResultData(jsonObject.getString("oprResultData"));
            info.setOprResultDes(jsonObject.getString("oprResultDes"));
            LogHelper.d(TAG,
                    "oprResult:" + info.getOprResult() + "\n"
                            + "oprResultData:" + info.getOprResultData() + "\n"
                            + "oprResultDes:" + info.getOprResultDes() + "\n"
                            + "oprResultStatus:" + info.getmOprResultStatus());
        } catch (JSONException e) {
            info.setmOprResultStatus("00040000");
            LogHelper.e("联网获取json数据解析失败," + "发生错误类：JsonUtil；发生错误方法：getInfo；错误信息:", e.toString());
        }
        return info;
    }

    public static boolean isSuccess(String info) {
        Info infoResult = getInfo(info);
        // Success means the status string is exactly "00000000"; a parse failure gives "00040000"
        // and so returns false.
        if (infoResult != null && infoResult.getmOprResultStatus().equals("00000000")) {
            LogHelper.d("成功了...", "true");
            return true;
        }
        return false;
    }

    public static boolean isBusSuccess(String info) {
        Info infoResult = getAuthInfo(info);
        if (infoResult != null && infoResult.getmOprResultStatus().equals("00000000")) {
            // Both tests must pass, status "00000000" and oprResult 1; status "00000000" with
            // oprResult 2 still returns false.
            if (infoResult.getOprResult() == 1) {
                LogHelper.d("成功了...", "true");
                return true;
            }
        }
        return false;
    }

    public static String obtainBusErrorDescribe(String info) {
        String errorMsg ="鉴权成功";
        Info infoResult = getAuthInfo(info);
        // Checks run in order and the first match wins: status "00000007" or "00000009" gives its
        // fixed text, then oprResult 2 gives the generic failure, then a non-empty oprResultDes is
        // shown as is, else the generic failure. For example, status "00000000" with oprResult 1
        // and an empty description yields "鉴权失败"; the default "鉴权成功" survives only when infoResult
        // is null.
        if (infoResult != null) {
            if (infoResult.getmOprResultStatus().equals("00000007")) {
                errorMsg = "用户卡信息无效，暂不能使用";
            } else if (infoResult.getmOprResultStatus().equals("00000009")) {
                errorMsg = "卡片状态无效，暂不能使";
            } else if (infoResult.getOprResult() == 2){
                errorMsg = "鉴权失败";
            } else if(!infoResult.getOprResultDes().equals("")){
                errorMsg = infoResult.getOprResultDes()  ;
            } else {
                errorMsg = "鉴权失败";
            }
        }
        return errorMsg;
    }
}
