/*
 * Parses service responses with org.json: turns raw text into a JSONObject, digs the result object
 * out of msg.info_msg or the first error out of msg.error_msg, and maps a JSONArray into a list of
 * a given class through Gson. Each method logs a JSONException and returns null, so callers test
 * for null rather than catch.
 */
package com.renlelio.base.utils;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static int mode = 0;
    private SharedPreferences share = null;
    public static boolean isLogin;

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
     * @category 获取msg中info_msg的内容
     * @param json
     * @return
     */
    public static JSONObject getZQJSON(JSONObject json) {
        try {
            return json.getJSONObject("msg").getJSONObject("info_msg");
        } catch (JSONException e) {
            LogHelper.e("联网获取json数据解析失败," + "发生错误类：JsonUtil；发生错误方法：getZQJSON；错误信息:", e.toString());
        }
        return null;
    }

    /**
     * @category 获取error_msg里面的第一项内容
     * @param json
     * @return
     */
    public static JSONObject getZQJSONError(JSONObject json) {
        try {
            // For {"msg":{"error_msg":[{...},{...}]}} only the first entry is returned; an empty
            // array makes get(0) throw JSONException, giving null.
            JSONArray array = json.getJSONObject("msg").getJSONArray("error_msg");
            return (JSONObject) array.get(0);
        } catch (JSONException e) {
            LogHelper.e("联网获取json数据解析失败," + "发生错误类：JsonUtil；发生错误方法：getZQJSONError；错误信息:", e.toString());
        }
        return null;
    }

    /**
     * @category JSONArray解析为指定class的列表
     * @param json
     * @return
     */
    public static List getZQJSONArray(JSONArray json, Class clazz) {
        try {
            List list = null;
            int size = json.length();
            // An empty array yields an empty list and three objects yield three instances of
            // clazz, but one non-object element makes the whole call return null, not a partial
            // list.
            list = new ArrayList();
            for (int i = 0; i < size; i++) {
                Gson gson = new Gson();
                list.add(gson.fromJson(json.getJSONObject(i).toString(), clazz));
            }
            return list;
        } catch (JSONException e) {
            LogHelper.e("根据class生成list对象  ," + "发生错误方法：getZQJSONError；错误信息:", e.toString());
        }
        return null;
    }
}
