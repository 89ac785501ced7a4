/*
 * Gets a gift ticket onto the SIM card in four chained steps, each started from the previous one's
 * result. initRechargeTask reads the card number and sends an initialise-load command to the card
 * in the background. buyConfirmation posts the fields of the card's reply to the server to get
 * MAC2. rechargeTask sends a command built from MAC2 back to the card, and completion reports the
 * card's outcome to the server and the caller. The static simNo carries the card number from the
 * first step to the second, so it is shared by any runs that overlap.
 */
package com.pelberex.onekiss.city.nanchong;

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

public class NanChongPresenterTicket {

    /**
     * Result codes handed to PresenterTicketCallBack.result; SCC marks success and FAIL marks
     * failure on every path.
     */
    public static String SCC = "0000";
    public static String FAIL= "1111";
    private static String BUY_SCC = "获取赠票成功";
    private static String BUY_FAIL = "获取赠票失败";
    private static String BUY_MSG = "获取赠票...";
    private static String GET_MSG_MSG = "获取赠票信息...";
    private static String SAVE_BUY_DATA = "保存信息...";
    private static String INIT_CARD = "初始化卡片...";
    private static String INIT_CARD_FALIL = "初始化卡片失败";
    /**
     * Set by initRechargeTask's background step and read in buyConfirmation; it stays unchanged
     * when the card read throws, but that path then stops before buyConfirmation.
     */
    private static String simNo = "";

    /**
     * Only entry point for the whole chain; the outcome arrives later through callBack. Each path
     * calls callBack.result once, except a logout response, which leaves it uncalled.
     */
    public static void getticket(Context context, String AID, String UserID, String Account, String Token
            , String OrderId, String ReloadAmt, final PresenterTicketCallBack callBack){
        initRechargeTask(context, AID, UserID,Account,Token,OrderId,ReloadAmt, callBack);
    }

    private static void initRechargeTask(final Context context,final String AID, final String userID,
                                         final String account, final String token, final String orderId,
                                         final String reloadAmt, final PresenterTicketCallBack callBack){
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            // The dialog is built when the task object is created on the calling thread, and only
            // shown in onPreExecute.
            SFProgrssDialog ppdd = ProgressDialogUtils.showCustomProgrssDialog(context, INIT_CARD, true);
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ppdd.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                // Any channel left open is closed before the card is addressed.
                SIMCardUtil.getInstance().closeChannel();
                String rechargeIninRes = "";
                try {
                    // The card number is read first; an IOException ends the task with "", which
                    // onPostExecute reports as a card-initialisation failure.
                    simNo = SIMCardUtil.getInstance().sendApduCommand(AID,"00b0950c08");
                } catch (IOException e) {
                    return "";
                }
                int mo = 0;
                try {
                    // A non-numeric reloadAmt throws NumberFormatException, caught below as "".
                    // The converted value is left-padded with '0' to 8 characters, so a
                    // 3-character result gets five zeros; a value longer than 8 is kept whole.
                    mo = Integer.parseInt(reloadAmt);
                    String money = StringEncode.hex10To16String(mo);
                    int size =  money.length();
                    if(size < 8){
                        for(int i=0;i < 8-size;i++){
                            money = "0"+money;
                        }
                    }
                    money = "805000020B01"+money+"000100000001";
                    // Only a non-empty card reply lets the chain continue, and buyConfirmation
                    // later slices it by fixed positions up to index 32.
                    rechargeIninRes = SIMCardUtil.getInstance().getInitrecharge(AID,money);
                    if(!rechargeIninRes.equals("")){
                        return rechargeIninRes;
                    }
                } catch (Exception e) {
                    return "";
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (ppdd != null && ppdd.isShowing()) {
                    ppdd.dismiss();
                }
                // doInBackground returns either "" or a non-empty card reply, so result is never
                // null here.
                if (result.equals("")) {
                    callBack.result(FAIL,INIT_CARD_FALIL);
                } else {
                    buyConfirmation(context,AID, userID,account,token, orderId,reloadAmt,result, callBack);
                }
            }
        };
        task.execute();
    }

    private static void buyConfirmation(final Context context,final String AID, final String UserID, final String Account, final String Token, final String OrderId,
                                        final String ReloadAmt, String rechargeIninRes, final PresenterTicketCallBack buyCallBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", UserID);
        params.put("Account", Account);
        params.put("Token", Token);
        params.put("OrderId", OrderId);
        params.put("CardId",simNo);
        // The amount sent to the server is padded as given, in decimal, not as the converted value
        // sent to the card: "100" becomes "00000100".
        String va = ReloadAmt;
        int size =  va.length();
        if(size < 8){
            for(int i=0;i < 8-size;i++){
                va = "0"+va;
            }
        }
        params.put("ReloadAmt",va);

        // Fixed-width fields of the card reply: 0-8 balance, 8-12 serial number, 12-14 key
        // version, 14-16 algorithm, 16-24 card random, 24-32 MAC1. A reply shorter than 32
        // characters throws StringIndexOutOfBoundsException, which is not caught in this method.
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

        // The map is turned into a JSON string with Gson and then into a JSONObject; on
        // JSONException, JS stays null and is still passed to the request.
        Gson gson = new Gson();
        String json = gson.toJson(params);
        JSONObject JS = null;
        try {
            JS = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.RECEIVE_COMPLIMENTARY_TICKET, JS,
                GET_MSG_MSG, new VolleyNetworkHelper.PostResponseCallBack() {
                    @Override
                    public void SuccResponse(String result) {
                        String MAC2 = "";
                        String CenterSeq = "";
                        String TransTime = "";
                        String RTNMSG = "";
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            MAC2 = jsonObject.getString("MAC2");
                            CenterSeq = jsonObject.getString("CenterSeq");
                            TransTime = jsonObject.getString("TransTime");
                            RTNMSG = jsonObject.getString("RTNMSG");
                        }  catch (Exception o) {
                            MAC2 = "";
                            CenterSeq = "";
                            TransTime = "";
                        }
                        if(StringUtils.isEmpty(MAC2) || StringUtils.isEmpty(CenterSeq) || StringUtils.isEmpty(TransTime)){
                            ToastUtils.showToast(context, context.getString(R.string.data_exception), Toast.LENGTH_LONG);
                            buyCallBack.result(FAIL,BUY_FAIL);
                            return;
                        }
                        // The card command is a fixed prefix, then the server's TransTime, then
                        // MAC2, in that order; rechargeTask passes it to the card unchanged.
                        MAC2 = "805200000B"+TransTime+MAC2;
                        rechargeTask(context,UserID,Account,Token, OrderId,MAC2,CenterSeq,RTNMSG,buyCallBack);
                    }

                    @Override
                    public void ErrorResponse(String code, String msg) {
                        ToastUtils.showToast(context, msg + "", Toast.LENGTH_LONG);
                        buyCallBack.result(FAIL,BUY_FAIL);
                    }

                    @Override
                    public void NetErrorResponse() {
                        ToastUtils.showToast(context, context.getString(R.string.net_err), Toast.LENGTH_LONG);
                        buyCallBack.result(FAIL,BUY_FAIL);
                    }

                    // A logout response calls no callback, so the caller gets no result on this
                    // path.
                    @Override
                    public void LogoutResponse() {

                    }
                }, true);
    }

    private static void rechargeTask(final Context context,final String userID, final String account,
                                     final String token,final  String orderId,final  String mac,final  String centerSeq,
                                     final String RTNMSG, final PresenterTicketCallBack callBack){
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            SFProgrssDialog pd = ProgressDialogUtils.showCustomProgrssDialog(context, BUY_MSG, true);
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // The card's reply is returned as is; any exception becomes this class's FAIL.
                    String reLog = SIMCardUtil.getInstance().recharge(mac);
                    return reLog;
                }catch (Exception e){
                    return FAIL;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // Defaults assume success: code SCC, the server's RTNMSG, and orderState "0". Only
                // a result equal to SIMCardUtil.FAIL switches to FAIL, BUY_FAIL and orderState
                // "1".
                String code = SCC;
                String msg = RTNMSG;
                String orderState = "0";
                if (result.equals(SIMCardUtil.FAIL)) {
                    code = FAIL;
                    msg = BUY_FAIL;
                    orderState = "1";
                }
                // completion runs whether the card step succeeded or not, so the server is sent
                // orderState "0" or "1" either way.
                completion(context, userID,account,token,centerSeq, orderId, orderState,code,msg, callBack);
            }
        };
        task.execute();
    }

    /**
     * Public, so it can be called outside the chain. code and msg are the card-side outcome from
     * rechargeTask, and the server's reply only changes the message text, never the code.
     */
    public static void completion(final Context context,final String userID, final String account,
                                     final String token,final  String centerSeq,final  String orderId,final  String orderState,
                                     final String code,final String msg, final PresenterTicketCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", userID);
        params.put("Account", account);
        params.put("Token", token);
        // Fixed request values: RqstType "2", RequestSource "0000", and four fields sent as empty
        // strings.
        params.put("RqstType", "2");
        params.put("CenterSeq", centerSeq);
        params.put("OrderId", orderId);
        params.put("OrderState", orderState);
        params.put("RequestSource", "0000");
        params.put("User_number","");
        params.put("Balance","");
        params.put("Ph_card_no","");
        params.put("Posseq","");
        Gson gson = new Gson();
        String json = gson.toJson(params);
        JSONObject JS = null;
        try {
            JS = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_COMPLETION_URL, JS,
                SAVE_BUY_DATA, new VolleyNetworkHelper.PostResponseCallBack() {
                    @Override
                    public void SuccResponse(String result) {
                        // A successful upload stores "" through
                        // saveUploadGetComplimentaryTicketResult; both failure paths below store a
                        // record instead.
                        SharePreferenceManager.instance().saveUploadGetComplimentaryTicketResult(context, "");
                        String RTNMSG = "";
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            RTNMSG = jsonObject.getString("RTNMSG");
                        }  catch (Exception o) {
                            // When the reply has no readable RTNMSG, the message follows the card
                            // code: BUY_SCC for SCC, BUY_FAIL for anything else.
                            if(code.equals(SCC))RTNMSG = BUY_SCC;
                            else RTNMSG = BUY_FAIL;
                        }
                        callBack.result(code,RTNMSG);
                    }
                    @Override
                    public void ErrorResponse(String code1, String msg1) {
                        ToastUtils.showToast(context, msg1 + "", Toast.LENGTH_LONG);
                        // Comma-joined record in the order user ID, account, token, CenterSeq,
                        // order ID, order state, code, message, e.g.
                        // "u1,acc,tok,seq,o9,0,0000,ok". It is stored for later upload.
                        String logMsg = userID + "," + account + ","
                                + token + "," + centerSeq
                                + "," + orderId + "," + orderState + "," +code+","+msg;
                        SharePreferenceManager.instance().saveUploadGetComplimentaryTicketResult(context, logMsg);
                        String RTNMSG = BUY_SCC;
                        // The message follows the card code: BUY_FAIL when it equals FAIL, BUY_SCC
                        // otherwise.
                        if(code.equals(FAIL))RTNMSG = BUY_FAIL;
                        callBack.result(code,RTNMSG);
                    }

                    @Override
                    public void NetErrorResponse() {
                        // As in ErrorResponse, code here is the card-side result from
                        // rechargeTask. The card outcome is still reported even though the server
                        // was not reached.
                        ToastUtils.showToast(context, context.getString(R.string.data_exception), Toast.LENGTH_LONG);
                        String logMsg = userID + "," + account + ","
                                + token + "," + centerSeq
                                + "," + orderId + "," + orderState + "," +code+","+msg;
                        SharePreferenceManager.instance().saveUploadGetComplimentaryTicketResult(context, logMsg);
                        String RTNMSG = BUY_SCC;
                        if(code.equals(FAIL))RTNMSG = BUY_FAIL;
                        callBack.result(code,RTNMSG);
                    }

                    // As in buyConfirmation, a logout response leaves callBack uncalled.
                    @Override
                    public void LogoutResponse() {
                    }
                }, true);
    }
}
