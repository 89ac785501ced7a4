/*
 * Watcher that turns raw service events into ResponseCallback.onResponse calls. It derives a
 * result code and a reason for each event type, strips internal fields from the JSON message and
 * forwards the rest. Event 140 carries the authentication result and stores the session id in the
 * manager, operator and requester.
 */
package com.cmcc.wallet.nfc.api.core.service;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class ResponseHandler extends CallbackBase {
    
    final MocamServiceManager manager;
    
    ResponseHandler(MocamServiceManager manager) {
        this.manager = manager;
    }

    @Override
    public final int onResult(int code, int option, String userId) {
        // Result calls are acknowledged with 0 and otherwise ignored.
        return 0;
    }
    
    @Override
    public final void onEvent(int eventType, int index, int resultCode,
            String message) {
        int reasonCode = resultCode;
        String reason = "msg";
        if (eventType == 140) {
            if (resultCode == 1) {
                try {
                    JSONObject json = new JSONObject(message);
                    manager.sessionId = json.optLong("sessionId", -1);
                    // reason still holds the key name msg at this point, so this reads the msg
                    // field and falls back to the authentication-failure text.
                    reason = json.optString(reason, "身份认证失败");
                    if (manager.sessionId > 0) {
                        manager.cardOperator.setSession(manager.sessionId);
                        manager.cardRequester.setSessionId(manager.sessionId);
                    }
                    // The session id is kept out of the message the caller receives.
                    json.remove("sessionId");
                    message = json.toString();
                    reasonCode = index;
                } catch (JSONException e) {
                    manager.sessionId = -1L;
                    e.printStackTrace();
                }
            } else if (resultCode == 2) {
                manager.sessionId = -1L;
                reason = "和包客户端错误" + message;
                reasonCode = index;
            }
            // Code 16002 from event 140 makes the handler send command 141 to the wallet through
            // the operator.
            if (reasonCode == 16002) {
                Map<String, Integer> map = new HashMap<>();
                map.put("command", 141);
                JSONObject json = new JSONObject(map);
                manager.getCardOperator().sendRequestToMocam(manager.appContext, json.toString());
            }
        } else if (eventType == 150
                || eventType == 170
                || eventType == 160
                || eventType == 180
                || eventType == 190) {
            if (resultCode == 1) {
                try {
                    JSONObject json = new JSONObject(message);
                    // On success a missing errocode means 0. On failure getInt throws instead and
                    // reasonCode stays resultCode. If erromsg is missing, reason stays msg.
                    reasonCode = json.optInt("errocode", 0);
                    reason = json.getString("erromsg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONObject json = new JSONObject(message);
                    reasonCode = json.getInt("errocode");
                    reason = json.getString("erromsg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // Example: for event 150, {"errocode":0,"erromsg":"ok","commandID":150,"x":1} reaches
            // the callback as (0, "ok", 150, {"x":1}). A non-JSON message is forwarded unchanged.
            JSONObject obj = new JSONObject(message);
            obj.remove("msg");
            obj.remove("commandID");
            obj.remove("code"); // 移除json对象中的code字段
            obj.remove("errocode");
            obj.remove("erromsg");
            message = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (manager.callback != null) {
            manager.callback.onResponse(reasonCode, reason, eventType, message);
        }
    }

}
