/*
 * Claims a complimentary ticket by combining two card commands with two server requests. getticket
 * reads the card number into the shared static simNo and runs an init command with the amount on a
 * background task. If the card replies, buyConfirmation posts the reply fields to the server. A
 * server reply with MAC2, CenterSeq and TransTime lets rechargeTask send a second card command,
 * and completion then reports the order state to the server. When the report fails, completion
 * saves a comma-joined record through SharePreferenceManager; when it succeeds, it clears that
 * record. Each step starts the next one only from its own callback, so the steps run strictly in
 * this order.
 */
package com.pelberex.onekiss.city.yibin;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.order.callback.PresenterTicketCallBack;
import com.pelberex.onekiss.simCardtools.SIMCardUtil;
import com.pelberex.onekiss.simCardtools.StringEncode;
import com.pelberex.onekiss.util.ProgressDialogUtils;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.pelberex.onekiss.util.ToastUtils;
import com.pelberex.onekiss.view.custom.SFProgrssDialog;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; the steps share state only through simNo, and results reach the
 * caller through the PresenterTicketCallBack passed down each step.
 */
public class YBPresenterTicket {

    /**
     * Result codes passed as the first argument of callBack.result; the messages below are passed
     * as the second argument.
     */
    public static String SCC ="0000";
    public static String FAIL ="1111";

    private static String BUY_SCC = "获取赠票成功";
    private static String BUY_FAIL = "获取赠票失败";
    private static String BUY_MSG = "获取赠票...";
    private static String GET_MSG_MSG = "获取赠票信息...";
    private static String SAVE_BUY_DATA = "保存信息...";
    private static String INIT_CARD = "初始化卡片...";
    private static String INIT_CARD_FALIL = "初始化卡片失败";
    /**
     * Written on the background thread in initRechargeTask and read later in buyConfirmation, so a
     * second overlapping claim would replace the card number the first one sends.
     */
    private static String simNo = "";

    public static void getticket(Context context, String AID, String UserID, String Account, String Token, String OrderId, String ReloadAmt, final PresenterTicketCallBack callBack){
        initRechargeTask(context, AID, UserID, Account, Token, OrderId, ReloadAmt, callBack);
    }

    private static void initRechargeTask(final Context context, final String AID, final String userID, final String account, final String token, final String orderId, final String reloadAmt, final PresenterTicketCallBack callBack) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            // The dialog is created when the task object is built, before execute, and is only
            // shown in onPreExecute.
            SFProgrssDialog progressDialog = ProgressDialogUtils.showCustomProgrssDialog(context,INIT_CARD,true);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                String s = "";
                // Closes any open channel before the read, so the read runs on a channel the read
                // call sets up itself.
                SIMCardUtil.getInstance().closeChannel();
                try {
                    simNo = SIMCardUtil.getInstance().sendApduCommand(AID,"00b0950c08");
                } catch (IOException e) {
                    // A failed card read ends the task with an empty string, which onPostExecute
                    // reports as INIT_CARD_FALIL.
                    return s;
                }

                try{
                    // A non-numeric reloadAmt throws NumberFormatException here, which the catch
                    // below turns into an empty result.
                    int reload = Integer.parseInt(reloadAmt);
                    String money = StringEncode.hex10To16String(reload);
                    int size = money.length();
                    // Left-pads to eight characters: a two-character result such as "1F" becomes
                    // "0000001F". A result of eight or more characters is left unchanged.
                    if (size < 8) {
                        for (int i = 0; i < 8 - size; i++) {
                            money = "0" + money;
                        }
                    }
                    // The padded amount sits between a fixed prefix and a fixed suffix to form the
                    // card command.
                    money = "805000020B01" + money + "000100000001";
                    s = SIMCardUtil.getInstance().getInitrecharge(AID, money);
                    // An empty card reply is treated as failure, so both branches pass the reply
                    // through unchanged and only the caller tells them apart.
                    if(!s.equals("")){
                        return s;
                    }
                    else{
                        return "";
                    }

                }
                catch (Exception e){

                    return "";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Runs on the main thread, so the callback and the next network step both start
                // from the UI thread.
                if(result.equals("")){
                    callBack.result(FAIL, INIT_CARD_FALIL);
                }
                else{
                    // Passes the raw card reply on; buyConfirmation splits it into fixed-width
                    // fields.
                    buyConfirmation(context, AID, userID, account, token, orderId, reloadAmt, result, callBack);
                }
            }
        };
        task.execute();
    }

    /**
     * rechargeIninRes must hold at least 32 characters. A shorter reply throws
     * StringIndexOutOfBoundsException on the main thread before any request is sent.
     */
    private static void buyConfirmation(final Context context, final String AID, final String UserID, final String Account, final String Token, final String OrderId, final String ReloadAmt, final String rechargeIninRes, final PresenterTicketCallBack buyCallBack) {
        Map<String,String> params = new HashMap<>();
        params.put("UserID",UserID);
        params.put("Account",Account);
        params.put("Token",Token);
        params.put("OrderId",OrderId);
        params.put("CardId",simNo);
        // Pads the amount string as given, without converting it: "500" becomes "00000500". This
        // differs from the card command, which pads the converted value of the amount.
        int size = ReloadAmt.length();
        String money = ReloadAmt;
        if (size < 8) {
            for (int i = 0; i < 8 - size; i++) {
                money = "0" + money;
            }
        }
        params.put("ReloadAmt",money);

        // Fixed layout of the card reply: 8 characters for the balance, 4 for the serial number, 2
        // for the key version, 2 for the algorithm, 8 for the random value and 8 for MAC1.
        String CardBalance = rechargeIninRes.substring(0,8);
        String TransSerialNumber = rechargeIninRes.substring(8,12);
        String KeyVer = rechargeIninRes.substring(12,14);
        String AlgIdentify = rechargeIninRes.substring(14,16);
        String CardRandom = rechargeIninRes.substring(16,24);
        String MAC1 = rechargeIninRes.substring(24,32);
        params.put("CardId",simNo);
        params.put("CardBalance",CardBalance);
        params.put("TransSerialNumber",TransSerialNumber);
        params.put("KeyVer",KeyVer);
        params.put("AlgIdentify",AlgIdentify);
        params.put("CardRandom",CardRandom);
        params.put("MAC1",MAC1);

        // Serialises the map with Gson and re-parses it into the JSONObject that the helper needs.
        // If parsing fails, jsonObjet stays null and is still posted.
        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);
        JSONObject jsonObjet = null;
        try {
            jsonObjet = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.RECEIVE_COMPLIMENTARY_TICKET, jsonObjet, GET_MSG_MSG, new VolleyNetworkHelper.PostResponseCallBack() {
            @Override
            public void SuccResponse(String response) {
                String MAC2="";
                String CenterSeq="";
                String TransTime="";
                String RTNMSG = "";
                // If any of the four keys is missing, getString throws. The catch clears the three
                // required fields, so the check below fails.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    MAC2 = jsonObject.getString("MAC2");
                    CenterSeq = jsonObject.getString("CenterSeq");
                    TransTime = jsonObject.getString("TransTime");
                    RTNMSG = jsonObject.getString("RTNMSG");
                } catch (Exception e) {
                    MAC2 = "";
                    CenterSeq = "";
                    TransTime = "";
                }

                if (!StringUtils.isEmpty(MAC2) && !StringUtils.isEmpty(CenterSeq) && !StringUtils.isEmpty(TransTime)) {
                    // The second card command joins a fixed prefix, then the server's TransTime,
                    // then MAC2, in that order.
                    String mac = "805200000B" + TransTime + MAC2;
                    rechargeTask(context, UserID, Account, Token, OrderId, mac, CenterSeq, RTNMSG, buyCallBack);

                } else {
                    ToastUtils.showToast(context, context.getString(R.string.data_exception), Toast.LENGTH_LONG);
                    buyCallBack.result(FAIL, BUY_FAIL);
                }
            }

            @Override
            public void ErrorResponse(String code, String msg) {
                ToastUtils.showToast(context, msg+"", Toast.LENGTH_LONG);
                buyCallBack.result(FAIL, BUY_FAIL);
            }

            @Override
            public void NetErrorResponse() {
                ToastUtils.showToast(context, context.getString(R.string.net_err), Toast.LENGTH_LONG);
                buyCallBack.result(FAIL, BUY_FAIL);
            }

            // Empty: on a logout response the caller's callback is never invoked.
            @Override
            public void LogoutResponse() {

            }
        },true);
    }

    /**
     * Sends the server-built command to the card, then always calls completion, whether the card
     * succeeds or fails, so the server learns the outcome.
     */
    private static void rechargeTask(final Context context, final String userID, final String account, final String token, final String orderId, final String mac, final String centerSeq, final String RTNMSG, final PresenterTicketCallBack callBack) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            SFProgrssDialog progressDialog = ProgressDialogUtils.showCustomProgrssDialog(context, BUY_MSG, true);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                String s;
                try{
                    s = SIMCardUtil.getInstance().recharge(mac);
                }
                catch (Exception e){
                    // Any exception during the card write becomes FAIL, and onPostExecute then
                    // compares the result with SIMCardUtil.FAIL.
                    s = FAIL;
                }
                return s;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                String code = SCC;
                String msg = RTNMSG;
                // orderState "0" reports success and "1" reports card failure. On success the
                // message is the server's RTNMSG from buyConfirmation.
                String orderState = "0";
                if(result.equals(SIMCardUtil.FAIL)){
                    code = FAIL;
                    msg = BUY_FAIL;
                    orderState = "1";
                }

                completion(context,userID, account, token, centerSeq, orderId, orderState, code, msg, callBack);
            }
        };
        task.execute();
    }

    /**
     * Also public, so a saved record can be replayed with the same arguments: the stored fields
     * appear in this parameter order, apart from context and callBack.
     */
    public static void completion(final Context context, final String userID, final String account, final String token, final String centerSeq, final String orderId, final String orderState, final String code, final String msg, final PresenterTicketCallBack callBack) {
        Map<String,String> params = new HashMap<>();
        params.put("UserID",userID);
        params.put("Account",account);
        params.put("Token",token);
        // Fixed request values; the last four keys are always sent as empty strings.
        params.put("RqstType","2");
        params.put("CenterSeq",centerSeq);
        params.put("OrderId",orderId);
        params.put("OrderState",orderState);
        params.put("RequestSource","0000");
        params.put("User_number","");
        params.put("Balance","");
        params.put("Ph_card_no","");
        params.put("Posseq","");
        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);
        JSONObject jsonObjet = null;
        try {
            jsonObjet = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_COMPLETION_URL, jsonObjet, SAVE_BUY_DATA, new VolleyNetworkHelper.PostResponseCallBack() {
            @Override
            public void SuccResponse(String response) {
                // A successful upload clears any saved unreported record.
                SharePreferenceManager.instance().saveUploadGetComplimentaryTicketResult(context,"");
                String RTNMSG="";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    RTNMSG = jsonObject.getString("RTNMSG");
                } catch (Exception e) {
                    // If the reply has no RTNMSG, the message falls back to the card result, while
                    // code stays the card's code.
                    if(code.equals(SCC)){
                        RTNMSG = BUY_SCC;
                    }
                    else{
                        RTNMSG = BUY_FAIL;
                    }
                }
                callBack.result(code, RTNMSG);
            }

            @Override
            public void ErrorResponse(String code1, String msg1) {
                // code1 and msg1 are the server's error values. The saved record and the result
                // passed to callBack use the card result in code and msg.
                ToastUtils.showToast(context, msg1 + "", Toast.LENGTH_LONG);

                // Stores eight comma-separated values in parameter order, for example
                // "u,a,t,seq,ord,0,0000,msg". A comma inside any value would shift the fields.
                SharePreferenceManager.instance().saveUploadGetComplimentaryTicketResult(context, userID +","+ account+","+token+","+centerSeq+","+orderId+","+orderState+","+code+","+msg);

                String RTNMSG = BUY_SCC;
                if(code.equals(FAIL)) {
                    RTNMSG = BUY_FAIL;
                }
                callBack.result(code, RTNMSG);
            }

            @Override
            public void NetErrorResponse() {
                ToastUtils.showToast(context, context.getString(R.string.data_exception), Toast.LENGTH_LONG);

                SharePreferenceManager.instance().saveUploadGetComplimentaryTicketResult(context, userID +","+account+","+token+","+centerSeq+","+orderId+","+orderState+","+code+","+msg);

                // Even when the server cannot be reached, the caller gets the card's own result,
                // because the saved record is kept for a later upload.
                String RTNMSG = BUY_SCC;
                if(code.equals(FAIL)) {
                    RTNMSG = BUY_FAIL;
                }
                callBack.result(code, RTNMSG);
            }

            @Override
            public void LogoutResponse() {

            }
        },true);
    }
}
