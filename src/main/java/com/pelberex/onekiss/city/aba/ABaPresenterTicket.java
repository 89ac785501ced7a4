/*
 * Runs a card top-up for a complimentary ticket as a chain of card steps and server requests.
 * getticket starts initRechargeTask, which reads the card number and runs the initialise command
 * on a background thread. Its card response feeds buyConfirmation, which posts the sliced fields
 * to the server and receives MAC2, CenterSeq and TransTime. rechargeTask writes those to the card,
 * and completion reports the order state to the server. The card number passes between steps
 * through the static simNo field, and a report that cannot be sent is kept in shared preferences
 * for a later resend.
 */
package com.pelberex.onekiss.city.aba;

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

public class ABaPresenterTicket {
    /**
     * Result codes handed to the callback; completion also compares its code argument against them
     * to choose a fallback message.
     */
    public static String SCC = "0000";// 成功
    public static String FAIL = "1111";// 失败

    /**
     * The BUY_* texts are messages for the callback. GET_MSG_MSG and SAVE_BUY_DATA are the
     * progress text of the two server requests, and INIT_CARD and BUY_MSG label the two card
     * dialogs.
     */
    private static String BUY_SCC = "获取赠票成功";
    private static String BUY_FAIL = "获取赠票失败";
    private static String BUY_MSG = "获取赠票...";

    private static String GET_MSG_MSG = "获取赠票信息...";
    private static String SAVE_BUY_DATA = "保存信息...";
    private static String INIT_CARD = "初始化卡片...";
    private static String INIT_CARD_FALIL = "初始化卡片失败";


    /**
     * Written by initRechargeTask's background thread and later sent as CardId by buyConfirmation;
     * being static, it holds the most recent successful read across calls.
     */
    private static String simNo = "";

    /**
     * Forwards all arguments unchanged, so ReloadAmt must be a decimal integer string:
     * initRechargeTask parses it with Integer.parseInt, and a parse failure ends the chain with
     * FAIL and INIT_CARD_FALIL.
     */
    public static void getticket(final Context context,final String AID,final String UserID, final String Account, final String Token,
                                 final String OrderId, String ReloadAmt,final PresenterTicketCallBack callBack) {
        initRechargeTask(context,AID,UserID, Account, Token, OrderId, ReloadAmt,callBack);

    }


    /**
     * 初始圈存
     */
    private static void initRechargeTask(final Context context,final String AID, final String userID, final String account, final String token,
                                         final String orderId,final String reloadAmt,  final PresenterTicketCallBack callBack) {
        // First card step: the result is the empty string on any failure, and otherwise the raw
        // initialise response that buyConfirmation slices.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            SFProgrssDialog ppdd;
            {
                // The dialog is built in the instance initializer, when the task is constructed on
                // the calling thread, and only shown in onPreExecute.
                ppdd = ProgressDialogUtils.showCustomProgrssDialog(context, INIT_CARD, true);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ppdd.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                SIMCardUtil.getInstance().closeChannel();
                String recharge = "";
                try {
                    // The card-number read; an IOException here returns the empty string, so
                    // onPostExecute reports INIT_CARD_FALIL and simNo keeps its earlier value.
                    simNo = SIMCardUtil.getInstance().sendApduCommand(AID, "00b0950c08");
                } catch (IOException ex) {
                    return recharge;
                }

                try {
                    int mo = Integer.parseInt(reloadAmt);
                    // 将充值金额转换为16进制，并在字符串前用0填充至8位
                    String money = StringEncode.hex10To16String(mo);
                    // Left-pads the converted amount with zeros to 8 characters: a 2-character
                    // value gets 6 zeros, and a value of 8 or more characters is left as is.
                    int size = money.length();
                    if (size < 8) {
                        int len = 8 - size;
                        for (int i = 0; i < len; i++) {
                            money = "0" + money;
                        }
                    }
                    // The padded amount sits between a fixed prefix and suffix, and the whole
                    // string is the command given to getInitrecharge.
                    String mac1 = "805000020B01" + money + "000100000001";
                    recharge = SIMCardUtil.getInstance().getInitrecharge(AID, mac1);
                    // An empty card response is passed on as empty, which onPostExecute treats as
                    // failure; any exception, including one from parsing reloadAmt, also yields
                    // "".
                    if (!recharge.equals("")) {
                        return recharge;
                    } else {
                        return "";
                    }
                } catch (Exception ex) {
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Dismisses before branching, so the dialog is gone whether the chain fails here
                // or moves on to the server request.
                if (null != ppdd && ppdd.isShowing()) {
                    ppdd.dismiss();
                }
                // 初始充值
                if (result.equals("")) {
                    callBack.result(FAIL, INIT_CARD_FALIL);
                } else {
                    // Passes the original decimal reloadAmt, not the converted one;
                    // buyConfirmation pads it separately.
                    buyConfirmation(context,AID, userID, account, token, orderId,reloadAmt, result,callBack);
                }
            }
        };
        // onPostExecute later runs on the main thread and starts the next step from there.
        task.execute();
    }



    /**
     * 确认充值
     *
     * @param rechargeIninRes 初始
     */
    private static void buyConfirmation(final Context context,String AID,String UserID,String Account,String Token,String OrderId,String ReloadAmt,
                                        String rechargeIninRes, final PresenterTicketCallBack buyCallBack) {

        // Builds the request body from the account fields, the card number and the card's
        // initialise response.
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", UserID);
        params.put("Account", Account);
        params.put("Token", Token);
        params.put("OrderId", OrderId);
        params.put("CardId", simNo);
        //ReloadAmt，补齐8位长度
        int size = ReloadAmt.length();
        String va = ReloadAmt;
        // Pads the decimal amount string, so "100" becomes "00000100"; unlike initRechargeTask, no
        // base conversion is applied here.
        if (size < 8) {
            int len = 8 - size;
            for (int i = 0; i < len; i++) {
                va = "0" + va;
            }
        }
        params.put("ReloadAmt", va);

        // 卡余额：从初始化返回信息从0开始取8位
        String CardBalance = rechargeIninRes.substring(0, 8);
        // 卡片流水号：从初始化返回信息从8开始取4位
        String TransSerialNumber = rechargeIninRes.substring(8, 12);
        //密钥版本号：从初始化返回信息从12开始取2位
        String KeyVer = rechargeIninRes.substring(12, 14);
        //算法标识：从初始化返回信息从14开始取2位
        String AlgIdentify = rechargeIninRes.substring(14, 16);
        //伪随机数：从初始化返回信息从16开始取8位
        String CardRandom = rechargeIninRes.substring(16, 24);
        //MAC1：从初始化返回信息从24开始取8位
        String MAC1 = rechargeIninRes.substring(24, 32);

        // The six slices above are consecutive and cover characters 0 to 31, so rechargeIninRes
        // needs at least 32 characters or substring throws before any request is sent. CardId is
        // put again with the same simNo, replacing the earlier entry with an equal value.
        params.put("CardId", simNo);
        params.put("CardBalance", CardBalance);
        params.put("TransSerialNumber", TransSerialNumber);
        params.put("KeyVer", KeyVer);
        params.put("AlgIdentify", AlgIdentify);
        params.put("CardRandom", CardRandom);
        params.put("MAC1", MAC1);

        // The map goes through Gson to a JSON string and back into a JSONObject, giving a flat
        // object whose values are all strings.
        Gson gson = new Gson();
        String json = gson.toJson(params);
        JSONObject JS = null;
        try {
            JS = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Second step: the server reply must supply MAC2, CenterSeq and TransTime before the card
        // write can proceed.
        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.RECEIVE_COMPLIMENTARY_TICKET, JS, GET_MSG_MSG,
                new VolleyNetworkHelper.PostResponseCallBack() {
                    @Override
                    public void SuccResponse(String result) {
                        String RTNMSG = "";
                        String mac2 = "";
                        String CenterSeq = "";
                        String TransTime = "";
                        // getString throws when a key is absent. Because RTNMSG is read last and
                        // the catch clears the other three, a reply lacking any of the four keys
                        // fails the check below.
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            mac2 = jsonObject.getString("MAC2");
                            CenterSeq = jsonObject.getString("CenterSeq");
                            TransTime = jsonObject.getString("TransTime");
                            RTNMSG = jsonObject.getString("RTNMSG");
                        } catch (Exception e) {
                            // 任一字段缺失时视为数据异常
                            mac2 = "";
                            CenterSeq = "";
                            TransTime = "";
                        }

                        // Empty values are rejected the same way as missing ones: a toast, then
                        // FAIL with BUY_FAIL, and the card is not written.
                        if (StringUtils.isEmpty(mac2) || StringUtils.isEmpty(CenterSeq) || StringUtils.isEmpty(TransTime)) {
                            ToastUtils.showToast(context, context.getString(R.string.data_exception), Toast.LENGTH_LONG);
                            buyCallBack.result(FAIL, BUY_FAIL);
                            return;
                        }

                        // 圈存充值指令：80520000 0B TransTime MAC2
                        String mac = "805200000B" + TransTime + mac2;
                        // 确认充值
                        rechargeTask(context, UserID, Account, Token, OrderId, mac, CenterSeq, RTNMSG,buyCallBack);
                    }

                    @Override
                    public void ErrorResponse(String code, String msg) {
                        // Concatenating with "" turns a null message into the text "null" instead
                        // of throwing.
                        ToastUtils.showToast(context, msg + "", Toast.LENGTH_LONG);
                        buyCallBack.result(FAIL, BUY_FAIL);

                    }

                    @Override
                    public void NetErrorResponse() {
                        ToastUtils.showToast(context, context.getString(R.string.net_err), Toast.LENGTH_LONG);
                        buyCallBack.result(FAIL, BUY_FAIL);
                    }

                    @Override
                    public void LogoutResponse() {
                    }
                }, true);
    }

    /**
     * 充值
     *
     * @param mac        指令
     */
    private static void rechargeTask(final Context context, final String userID, final String account, final String token,
                                     final String orderId, final String mac, final String centerSeq, final String RTNMSG, final PresenterTicketCallBack callBack) {
        // Third step: sends the command built from TransTime and MAC2 to the card.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            SFProgrssDialog pd;
            {
                pd = ProgressDialogUtils.showCustomProgrssDialog(context, BUY_MSG, true);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                try {
                    // An exception from the card call becomes this class's FAIL string rather than
                    // reaching onPostExecute.
                    result = SIMCardUtil.getInstance().recharge(mac);

                } catch (Exception e) {
                    result = FAIL;
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (null != pd && pd.isShowing()) {
                    pd.dismiss();
                }
                // Defaults to success with the server's RTNMSG. Only a reply equal to
                // SIMCardUtil.FAIL switches to FAIL, BUY_FAIL and order state "1", against "0" for
                // success.
                String code = SCC;
                String msg = RTNMSG;
                String orderState = "0";
                if (result.equals(SIMCardUtil.FAIL)) {
                    code = FAIL;
                    msg = BUY_FAIL;
                    orderState = "1";
                }
                // completion runs after both outcomes, so the server receives the order state
                // whether or not the card write succeeded.
                completion(context, userID, account, token, centerSeq, orderId, orderState, code, msg, callBack);
            }
        };
        task.execute();
    }


    /**
     * 充值完成结果
     *
     * @param context
     * @param userID
     * @param account
     * @param token
     * @param centerSeq
     * @param orderId
     * @param orderState
     * @param code
     * @param msg
     */
    public static void completion(final Context context, final String userID, final String account, final String token, final String centerSeq,
                                  final String orderId, final String orderState, final String code, final String msg, final PresenterTicketCallBack callBack) {
        // Final report of the order state; RqstType, RequestSource and the four empty fields are
        // the same fixed values in every request this method sends.
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", userID);
        params.put("Account", account);
        params.put("Token", token);
        params.put("RqstType", "2");
        params.put("CenterSeq", centerSeq);
        params.put("OrderId", orderId);
        params.put("OrderState", orderState);
        params.put("RequestSource", "0000");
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
        // On the success, error and network-error responses the callback receives the code passed
        // in; only the message depends on the server reply.
        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_COMPLETION_URL, JS, SAVE_BUY_DATA,
                new VolleyNetworkHelper.PostResponseCallBack() {
                    @Override
                    public void SuccResponse(String result) {
                        //补发上传清空本地数据
                        SharePreferenceManager.instance().saveUploadGetComplimentaryTicketResult(context, "");
                        // A parsable reply supplies RTNMSG. If parsing or the key lookup fails,
                        // the message falls back to BUY_SCC for SCC and BUY_FAIL otherwise.
                        String RTNMSG;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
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

                    // code1 and msg1 are the server's values, while the outer code and msg are the
                    // ones stored and reported.
                    @Override
                    public void ErrorResponse(String code1, String msg1) {
                        ToastUtils.showToast(context, msg1 + "", Toast.LENGTH_LONG);
                        //异常时上传失败保存本地，补发上传
                        String params = userID + "," + account + "," + token + "," + centerSeq + "," +
                                orderId + "," + orderState + "," + code + "," + msg + "";
                        // Stores eight comma-joined fields in the order userID, account, token,
                        // centerSeq, orderId, orderState, code, msg, the same arguments a later
                        // completion call takes.
                        SharePreferenceManager.instance().saveUploadGetComplimentaryTicketResult(context, params);

                        // The failed upload does not change the caller's outcome: it gets BUY_SCC
                        // unless code equals FAIL.
                        String RTNMSG = BUY_SCC;
                        if (code.equals(FAIL)) {
                            RTNMSG = BUY_FAIL;
                        }
                        callBack.result(code, RTNMSG);
                    }

                    @Override
                    public void NetErrorResponse() {
                        // Same handling as ErrorResponse, except the toast uses the data_exception
                        // string rather than a server message.
                        ToastUtils.showToast(context, context.getString(R.string.data_exception), Toast.LENGTH_LONG);
                        //异常时上传失败保存本地，补发上传
                        String params = userID + "," + account + "," + token + "," + centerSeq + "," +
                                orderId + "," + orderState + "," + code + "," + msg + "";
                        SharePreferenceManager.instance().saveUploadGetComplimentaryTicketResult(context, params);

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
