/*
 * Claims a complimentary ticket as a three-stage chain, each stage starting the next from its
 * completion handler. First a background task reads the card number into the static simNo and runs
 * the card's recharge initialisation for the amount. Then buyConfirmation splits that response
 * into fields and posts them with the user's credentials to the server. A valid reply yields a MAC
 * command that rechargeTask writes to the card. Finally completion reports the card outcome to the
 * server and delivers one code and message to the caller's PresenterTicketCallBack.
 */
package com.pelberex.onekiss.city.meishan;

import android.content.Context;
import android.os.AsyncTask;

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
 * 领取赠送
 */
public class MSPresenterTicket {
    /**
     * Result codes handed to PresenterTicketCallBack.result; public so callers can compare them.
     */
    public static String SCC = "0000";
    public static String FAIL = "1111";
    private static String BUY_SCC = "获取赠票成功";
    private static String BUY_FAIL = "获取赠票失败";
    private static String BUY_MSG = "获取赠票...";
    private static String GET_MSG_MSG = "获取赠票信息...";
    private static String SAVE_BUY_DATA = "保存信息...";
    private static String INIT_CARD = "初始化卡片...";
    private static String INIT_CARD_FALIL = "初始化卡片失败";
    /**
     * Set on the background thread of initRechargeTask and read later by buyConfirmation, so the
     * card read must finish first; the field is shared by every call of this class.
     */
    private static String simNo = "";

    /**
     * Returns at once; the outcome arrives later through callBack.result with SCC or FAIL.
     */
    public static void getticket(final  Context context, final String AID, final String UserID, final String Account
            , final String Token, final String OrderId, final String ReloadAmt
            , final PresenterTicketCallBack callBack) {
        initRechargeTask(context, AID, UserID, Account, Token, OrderId, ReloadAmt, callBack);
    }

    // 初始化卡片
    private static void initRechargeTask(final  Context context, final String AID, final String userID, final String account
            , final String token, final String orderId, final String reloadAmt
            , final PresenterTicketCallBack callBack) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            // The dialog is built when the task object is created, shown in onPreExecute and
            // dismissed in onPostExecute.
            SFProgrssDialog ppdd = ProgressDialogUtils.showCustomProgrssDialog(context, INIT_CARD, true);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ppdd.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                // closeChannel runs on every attempt before the card number is read.
                SIMCardUtil.getInstance().closeChannel();
                String s = "";
                try {
                    simNo = SIMCardUtil.getInstance().sendApduCommand(AID , "00b0950c08");
                } catch (IOException e) {
                    // An IOException ends the task with "", which onPostExecute reports as card
                    // initialisation failure; simNo keeps its earlier value.
                    return s;
                }
                try {
                    // A non-numeric reloadAmt throws NumberFormatException, caught below, so the
                    // task returns "" and the flow stops as an init failure.
                    int mo = Integer.parseInt(reloadAmt);
                    String money = StringEncode.hex10To16String(mo);
                    int size = money.length();
                    // Left-pads the converted amount to 8 characters: a 2-character result gains
                    // six zeros. A result longer than 8 is left unchanged.
                    if (size < 8) {
                        for (int i = 0; i < (8 - size); i++) {
                            money = "0" + money;
                        }
                    }

                    money = "805000020B01" + money + "000100000001";
                    s = SIMCardUtil.getInstance().getInitrecharge(AID , money);
                    // An empty card response is returned as "", the same value used for every
                    // failure here.
                    if (!s.equals("")) {
                        return s;
                    }
                    return "";
                } catch (Exception e) {
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (ppdd != null && ppdd.isShowing()) {
                    ppdd.dismiss();
                }
                // onPostExecute only tells "" from anything else; any non-empty response moves on
                // to buyConfirmation.
                if (result.equals("")) {
                    callBack.result(FAIL, INIT_CARD_FALIL);
                } else {
                    buyConfirmation(context, AID, userID, account, token, orderId, reloadAmt, result, callBack);
                }
            }
        };
        task.execute();
    }

    // 构建购票报文
    private static void buyConfirmation(final Context context, final String AID, final String UserID, final String Account
            , final String Token, final String OrderId, final String ReloadAmt, final String rechargeIninRes
            , final PresenterTicketCallBack buyCallBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", UserID);
        params.put("Account", Account);
        params.put("Token", Token);
        params.put("OrderId", OrderId);
        params.put("CardId", simNo);

        // Pads the decimal amount string as given, not the converted card value: "100" becomes
        // "00000100".
        String va = ReloadAmt;
        int size = ReloadAmt.length();
        if (size < 8) {
            for (int i = 0; i < (8 - size); i++) {
                va = "0" + va;
            }
        }

        params.put("ReloadAmt", va);

        // Fixed-width fields of the init response: [0,8) balance, [8,12) serial, [12,14) key
        // version, [14,16) algorithm, [16,24) random, [24,32) MAC1. A response shorter than 32
        // characters makes substring throw here, before any request is sent.
        String CardBalance = rechargeIninRes.substring(0, 8);
        String TransSerialNumber = rechargeIninRes.substring(8, 12);
        String KeyVer = rechargeIninRes.substring(12, 14);
        String AlgIdentify = rechargeIninRes.substring(14, 16);
        String CardRandom = rechargeIninRes.substring(16, 24);
        String MAC1 = rechargeIninRes.substring(24, 32);

        params.put("CardId", simNo);
        params.put("CardBalance", CardBalance);
        params.put("TransSerialNumber", TransSerialNumber);
        params.put("KeyVer", KeyVer);
        params.put("AlgIdentify", AlgIdentify);
        params.put("CardRandom", CardRandom);
        params.put("MAC1", MAC1);

        Gson gson = new Gson();
        String json = gson.toJson(params);
        // If the conversion fails, JS stays null and is still passed to the post.
        JSONObject JS = null;
        try {
            JS = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.RECEIVE_COMPLIMENTARY_TICKET, JS, GET_MSG_MSG, new VolleyNetworkHelper.PostResponseCallBack() {
            @Override
            public void SuccResponse(String result) {
                String MAC2 = "";
                String CenterSeq = "";
                String TransTime = "";
                String RTNMSG = "";
                try {
                    // getString throws on a missing key. RTNMSG is read last, so if only it is
                    // absent the catch clears the other three and the claim still fails; all four
                    // keys are required.
                    JSONObject jsonObject = new JSONObject(result);
                    MAC2 = jsonObject.getString("MAC2");
                    CenterSeq = jsonObject.getString("CenterSeq");
                    TransTime = jsonObject.getString("TransTime");
                    RTNMSG = jsonObject.getString("RTNMSG");
                } catch (Exception e) {
                    MAC2 = "";
                    CenterSeq = "";
                    TransTime = "";
                }
                if (StringUtils.isEmpty(MAC2) || StringUtils.isEmpty(CenterSeq) || StringUtils.isEmpty(TransTime)) {
                    ToastUtils.showToast(context, context.getString(R.string.data_exception), 1);
                    buyCallBack.result(FAIL, BUY_FAIL);
                } else {
                    // The write command is a fixed prefix followed by TransTime and MAC2 from the
                    // server reply, passed unchanged to the card in rechargeTask.
                    String mac = "805200000B" + TransTime + MAC2;
                    rechargeTask(context, UserID, Account, Token, OrderId, mac, CenterSeq, RTNMSG, buyCallBack);
                }
            }

            @Override
            public void ErrorResponse(String code, String msg) {
                // A server error or network error at this stage ends the flow with FAIL. The card
                // is not written and completion is not called.
                ToastUtils.showToast(context, msg + "", 1);
                buyCallBack.result(FAIL, BUY_FAIL);
            }

            @Override
            public void NetErrorResponse() {
                ToastUtils.showToast(context, context.getString(R.string.net_err), 1);
                buyCallBack.result(FAIL, BUY_FAIL);
            }

            @Override
            public void LogoutResponse() {

            }

        }, true);
    }

    /**
     * @Description: 写卡圈存
     */
    private static void rechargeTask(final Context context, final String userID, final String account
            , final String token, final String orderId, final String mac
            , final String centerSeq, final String RTNMSG, final PresenterTicketCallBack callBack) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            // Same dialog pattern as the init task, with the purchase message.
            SFProgrssDialog pd = ProgressDialogUtils.showCustomProgrssDialog(context, BUY_MSG, true);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                String s = "";
                try {
                    // Any exception from the card write becomes this class's FAIL string.
                    s = SIMCardUtil.getInstance().recharge(mac);
                } catch (Exception e) {
                    s = FAIL;
                }
                return s;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                String code = SCC;
                String msg = RTNMSG;
                String orderState = "0";
                // Only a result equal to SIMCardUtil.FAIL marks failure, giving OrderState "1";
                // any other string counts as success with the server's RTNMSG. completion runs in
                // both cases, so the server always gets the order state.
                if (result.equals(SIMCardUtil.FAIL)) {
                    orderState = "1";
                    code = FAIL;
                    msg = BUY_FAIL;
                }
                completion(context, userID, account, token, centerSeq, orderId, orderState, code, msg, callBack);
            }
        };
        task.execute();
    }

    /**
     * @Description: 确认完成
     */
    public static void completion(final Context context, final String userID, final String account, final String token
            , final String centerSeq, final String orderId, final String orderState, final String code, final String msg
            , final PresenterTicketCallBack callBack) {
        // Builds the completion report; code and msg are the card outcome from rechargeTask and
        // are not sent to the server.
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", userID);
        params.put("Account", account);
        params.put("Token", token);

        params.put("RqstType", "2");  //交易类型（赠送）
        params.put("CenterSeq", centerSeq); //充值单号（收券返回的）
        params.put("OrderId", orderId);
        params.put("OrderState", orderState);  //充值状态（0:成功1:失败）
        params.put("RequestSource", "0000");  //请求来源
        // These four keys are always sent as empty strings.
        params.put("User_number", "");
        params.put("Balance", "");
        params.put("Ph_card_no", "");
        params.put("Posseq", "");

        Gson gson = new Gson();
        String json = gson.toJson(params);

        JSONObject JS = null;
        try {
            JS = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_COMPLETION_URL, JS, SAVE_BUY_DATA, new VolleyNetworkHelper.PostResponseCallBack() {
            @Override
            public void SuccResponse(String result) {
                // A successful report clears the stored pending record by saving an empty string.
                SharePreferenceManager.instance().saveUploadGetComplimentaryTicketResult(context, "");
                String RTNMSG;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Without RTNMSG in the reply, the message falls back to BUY_SCC or BUY_FAIL
                    // by the card outcome.
                    RTNMSG = jsonObject.getString("RTNMSG");
                } catch (Exception e) {
                    if (code.equals(SCC)) {
                        RTNMSG = BUY_SCC;
                    } else {
                        RTNMSG = BUY_FAIL;
                    }
                }
                callBack.result(code, RTNMSG);
            }

            @Override
            public void ErrorResponse(String code1, String msg1) {
                ToastUtils.showToast(context, msg1 + "", 1);
                // code1 is the server's error code. The stored record and the callback use code,
                // the card outcome passed to completion.
                String upMsg = userID + "," + account + "," + token + "," + centerSeq + "," + orderId + "," + orderState + "," + code + "," + msg;
                // Stores all arguments joined by commas in parameter order, replacing any earlier
                // record. Example: userID,account,token,centerSeq,orderId,0,0000,message.
                SharePreferenceManager.instance().saveUploadGetComplimentaryTicketResult(context, upMsg);
                // The message follows the card outcome, not the failed upload, so a card write
                // that succeeded still reports SCC to the caller.
                String RTNMSG = BUY_SCC;
                if (code.equals(FAIL)) {
                    RTNMSG = BUY_FAIL;
                }
                callBack.result(code, RTNMSG);
            }

            @Override
            public void NetErrorResponse() {
                // Handled like ErrorResponse: the record is stored and the card outcome returned,
                // but with the generic data-exception toast.
                ToastUtils.showToast(context, context.getString(R.string.data_exception), 1);
                String upMsg = userID + "," + account + "," + token + "," + centerSeq + "," + orderId + "," + orderState + "," + code + "," + msg;
                SharePreferenceManager.instance().saveUploadGetComplimentaryTicketResult(context, upMsg);
                String RTNMSG = BUY_SCC;
                if (code.equals(FAIL)) {
                    RTNMSG = BUY_FAIL;
                }
                callBack.result(code, RTNMSG);
            }

            @Override
            public void LogoutResponse() {

            }

        }, true);
    }
}
