/*
 * Turns card queries into JSON requests and forwards them to the remote service's process call,
 * reporting failures through the shared ResponseCallback. MocamServiceManager injects the service,
 * session id and callback through the setters. A request is sent only when both a service and a
 * positive session id are present. Each do method builds a message with buildCommand and hands it
 * to queryAllCardInfomation; ResponseHandler treats events 150 to 190 as replies to these queries.
 */
package com.cmcc.wallet.nfc.api.core.request;

import android.os.RemoteException;

import com.cmcc.wallet.mocam.aidl.RemoteService;
import com.cmcc.wallet.nfc.api.core.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class CardRequestImpl implements CardRequests {
    
    /**
     * Set after authentication by ResponseHandler; zero or negative means there is no session, and
     * then nothing is sent.
     */
    private long sessionId;
    
    private ResponseCallback callback;
    
    /**
     * Passed unchanged as the mode argument of every process call.
     */
    private int mode = 0;
    
    private RemoteService service;
    
    public final void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public final void setService(RemoteService service) {
        this.service = service;
    }

    public final void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    /*
     * (non-Javadoc)
     * @see 
     * com.cmcc.wallet.nfc.api.core.request.CardRequests#doCheckCardInstalled(java.lang.
     * String)
     */
    @Override
    public final void doCheckCardInstalled(String bankCardAID) {
        // Builds {"commandID":150,"appletAID":bankCardAID}; the other query methods differ only in
        // the number (160, 170, 180, 190).
        String request = buildCommand(150, bankCardAID);
        queryAllCardInfomation(request);
    }

    /*
     * (non-Javadoc)
     * @see com.cmcc.wallet.nfc.api.core.request.CardRequests#doCheckDefaultCard(java.lang.
     * String)
     */
    @Override
    public final void doCheckDefaultCard(String bankCardAID) {
        String request = buildCommand(160, bankCardAID);
        queryAllCardInfomation(request);
    }

    /*
     * (non-Javadoc)
     * @see com.cmcc.wallet.nfc.api.core.request.CardRequests#doCheckNFCFeature(java.lang.
     * String)
     */
    @Override
    public final void doCheckNFCFeature(String bankCardAID) {
        String request = buildCommand(180, bankCardAID);
        queryAllCardInfomation(request);
    }

    /*
     * (non-Javadoc)
     * @see com.cmcc.wallet.nfc.api.core.request.CardRequests#doCheckUpdate(java.lang.
     * String)
     */
    @Override
    public final void doCheckUpdate(String bankCardAID) {
        String request = buildCommand(170, bankCardAID);
        queryAllCardInfomation(request);
    }

    /*
     * (non-Javadoc)
     * @see com.cmcc.wallet.nfc.api.core.request.CardRequests#doGetSimInfo(java.lang.String)
     */
    @Override
    public final void doGetSimInfo(String bankCardAID) {
        String request = buildCommand(190, bankCardAID);
        queryAllCardInfomation(request);
    }

    /*
     * (non-Javadoc)
     * @see com.cmcc.wallet.nfc.api.core.request.CardRequests#queryAllCardInfomation(java.lang.
     * String)
     */
    @Override
    public final void queryAllCardInfomation(String requestMessage) {
        // Stays 0 if the message is not JSON or lacks commandID. After the 10004 response, the
        // request is not sent.
        int extCommand = 0;
        try {
            JSONObject obj = new JSONObject(requestMessage);
            extCommand = obj.getInt("commandID");
        } catch (JSONException e1) {
            if (callback != null) {
                callback.onResponse(10004, "请求参数格式错误", 0, "查询失败");
            }
            return;
        }
        // A session id left by a failed authentication is -1, which also fails this test.
        if (service != null && sessionId > 0) {
            try {
                service.process(sessionId, extCommand, mode, requestMessage);
            } catch (RemoteException e) {
                // A failed remote call is reported as a service connection failure.
                e.printStackTrace();
                if (callback != null) {
                    callback.onResponse(10001, "连接AIDL服务失败", extCommand, "查询失败");
                }
            }
        } else if (callback != null) {
            // The two checks are independent, so with no service and no session the callback gets
            // 10001 and then 10000. With no callback registered, a failed precondition is dropped
            // silently.
            if (service == null) {
                callback.onResponse(10001, "连接AIDL服务失败", extCommand, "查询失败");
            } 
            if (sessionId <= 0) {
                callback.onResponse(10000, "身份认证失败", extCommand, "查询失败");
            }
        }
    }
    
    /**
     * Produces a two-field JSON request. If aid is null, JSONObject.put removes the appletAID key
     * and leaves only commandID.
     */
    private static String buildCommand(int command, String aid) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("commandID", command);
            obj.put("appletAID", aid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

}
