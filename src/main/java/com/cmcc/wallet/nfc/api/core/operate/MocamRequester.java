/*
 * Sends card operations to an external wallet app and passes its replies to a single
 * ResponseCallback. Install, uninstall, default-card and SE-init requests are built as JSON,
 * stamped with the stored session, and launched as an activity through sendRequestToMocam. The
 * reply comes back to ClientEntryActivity, which hands it to handleResponse for parsing. APDU
 * transmission instead goes synchronously through the bound RemoteService. Set the session,
 * callback and service through the setters before any of these paths run, since each path reads
 * those fields.
 */
package com.cmcc.wallet.nfc.api.core.operate;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.cmcc.wallet.mocam.aidl.RemoteService;
import com.cmcc.wallet.nfc.api.core.ResponseCallback;
import com.cmcc.wallet.nfc.api.core.utils.AppMangerUtils;
import com.cmcc.wallet.nfc.api.core.utils.OpenSdkCfg;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理和包的调用工作：通过startActivity跳转到和包发送请求，通过RemoteService透传apdu指令。
 */
public final class MocamRequester implements CardOperationApi {

    /** 随请求发送给和包的session */
    private long session;

    /**
     * Receives request results and locally detected errors; when null, those outcomes are dropped.
     */
    private ResponseCallback responseCallback;

    /**
     * Used only by doTransmit; while null, doTransmit reports an error instead of transmitting.
     */
    private RemoteService mocamService;

    /**
     * 设置RemoteService <br/>
     * 即aidl所表述的remote service(远程服务)
     * @param service
     */
    public final void setMocamService(RemoteService service) {
        this.mocamService = service;
    }

    /**
     * 设置ResponseCallback回调方法
     * @param callback
     */
    public final void setResponseCallback(ResponseCallback callback) {
        this.responseCallback = callback;
    }

    /**
     * 设置Session<br/>
     * 发送请求和透传apdu指令时使用
     * @param session
     */
    public final void setSession(long session) {
        this.session = session;
    }

    @Override
    public final void doChangeDefaultCard(Context context, String appletId, boolean force) {
        // Yields a body such as {"appletId":"x","command":120,"forceSet":true}; sendRequestToMocam
        // then adds the session.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("appletId", appletId);
        map.put("command", 120);// 切换默认卡
        map.put("forceSet", force);
        sendRequestToMocam(context, new JSONObject(map).toString());
    }

    /**
     * 初始化SE
     */
    @Override
    public final void doInitSE(Context context, String operaId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("appletId", operaId);
        map.put("command", 200);// 初始化SE
        sendRequestToMocam(context, new JSONObject(map).toString());
    }

    @Override
    public final void doInstallCard(Context context, String appletId, boolean needInitAndPersonalize) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("appletId", appletId);
        map.put("command", 100);// 安装卡
        map.put("isUpdate", needInitAndPersonalize);
        sendRequestToMocam(context, new JSONObject(map).toString());
    }

    /**
     * 通过RemoteService透传apdu指令，返回结果码
     */
    @Override
    public final int doTransmit(String aid, String apdu) {
        // Returned when no transmit happens: with a null service, or a session of 0 or below, the
        // callback also gets 10000 with the fixed messages, so setSession must be given a positive
        // value first.
        int code = 10000;
        if (mocamService != null && session > 0L) {
            try {
                // Synchronous IPC call whose int result is returned unchanged; the 130 and 0
                // arguments are passed as given.
                code = mocamService.process(session, 130, 0, apdu);
            } catch (RemoteException e) {
                e.printStackTrace();
                // A failed remote call returns 10001 without notifying the callback.
                code = 10001;
            }
        } else if (responseCallback != null) {
            responseCallback.onResponse(10000, "认证错误", 140, "未安装和包");
        }
        return code;
    }

    @Override
    public final void doUninstallCard(Context context, String appletId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("appletId", appletId);
        map.put("command", 110);// 删除卡
        sendRequestToMocam(context, new JSONObject(map).toString());
    }

    @Override
    public final void sendRequestToMocam(Context context, String lexml) {
        // Checks both known package names; if neither is installed, nothing is launched and the
        // callback gets 10002.
        if (!AppMangerUtils.isMocamInstalled(context)) {
            if (responseCallback != null) {
                responseCallback.onResponse(10002, "和包未安装", 0, null);
            }
        } else {
            try {
                // lexml must parse as a JSON object; otherwise the catch reports 10004.
                JSONObject obj = new JSONObject(lexml);
                // Overwrites any session already in the body with the stored one, which is 0 if
                // setSession was never called.
                obj.put("session", session);
                final Intent ite = new Intent();
                ite.putExtra("request", obj.toString());
                ite.setPackage(context.getPackageName());
                ite.setComponent(new ComponentName(AppMangerUtils.getMocamPackageName(context), OpenSdkCfg.MOCAM_SDK_ENTRY));
                // A non-Activity context such as an Application or Service needs
                // FLAG_ACTIVITY_NEW_TASK to start an activity; the other two flags keep the
                // launched screen out of recents and off the back stack.
                if (!(context instanceof Activity)) {
                    ite.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ite.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    ite.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                }
                context.startActivity(ite);
            } catch (JSONException e) {
                e.printStackTrace();
                if (responseCallback != null) {
                    responseCallback.onResponse(10004, "请求参数格式错误", 0,
                            null);
                }
            }
        }
    }

    /**
     * 处理和包返回的信息
     * 
     * @param intent 和包返回的信息封装的intent
     * @param clientHost 提供如ClientEntryActivity（继承activity）引用
     */
    protected final void handleResponse(Intent intent, ClientHost clientHost) {
        // An intent without a response extra is ignored, and the host is not finished.
        if (intent != null && intent.hasExtra("response")) {
            final String rph = intent.getStringExtra("response");
            // The host closes before parsing, so the screen goes away even when the reply is
            // malformed.
            clientHost.finishActivity();
            int code = 10003;
            int reqCode = 0;
            String respDesc = "和包未正确响应";
            String respData = "";
            try {
                JSONObject response = new JSONObject(rph);
                // Each field is read only if present. A type mismatch throws, leaving fields read
                // before it parsed and the rest at their defaults (10003, the fixed message,
                // command 0, empty data).
                if (response.has("code")) {
                    code = response.getInt("code");
                }
                if (response.has("msg")) {
                    respDesc = response.getString("msg");
                }
                if (response.has("command")) {
                    reqCode = response.getInt("command");
                }
                if (response.has("data")) {
                    respData = response.getString("data");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // Called for every reply that carries a response extra, parsed or not, whenever a
            // callback is set.
            if (responseCallback != null) {
                responseCallback.onResponse(code, respDesc, reqCode, respData);
            }
        }
    }

}
