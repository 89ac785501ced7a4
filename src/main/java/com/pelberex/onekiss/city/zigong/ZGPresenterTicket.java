/*
 * Runs a SIM-card recharge as a chain of asynchronous steps on one shared singleton, and
 * separately reports a complimentary-ticket outcome. recharge saves the request, shows a progress
 * dialog and reads the card number on a background task. Then RqstType 0 fetches a CenterSeq,
 * RqstType 1 returns a batch of card commands, RqstType 2 reports their results and returns one
 * more command, and RqstType 3 reports that one. Each step starts the next from its callback, so
 * the chain itself fixes the order. Every outcome ends in returnResult, either directly or after
 * payCompletion sends the order state.
 */
package com.pelberex.onekiss.city.zigong;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.common.uitl.StringUtils;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.bean.ZiGongAPDU;
import com.pelberex.onekiss.bean.ZiGongAPDUList;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.order.callback.PayResultCallBack;
import com.pelberex.onekiss.order.callback.PresenterTicketCallBack;
import com.pelberex.onekiss.simCardtools.SIMCardUtil;
import com.pelberex.onekiss.util.CommonUtils;
import com.pelberex.onekiss.util.ProgressDialogUtils;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.pelberex.onekiss.util.ToastUtils;
import com.pelberex.onekiss.view.custom.SFProgrssDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one recharge's request fields and card results in instance fields, so each callback can
 * read what the earlier steps stored.
 */
public class ZGPresenterTicket {

    //0000代表成功，1111代表失败
    public static final String SCC = "0000", FAIL = "1111";

    /**
     * Sent as OrderState by payCompletion: RECHARGE_SCC_CODE after step three succeeds, and
     * RECHARGE_FAIL_CODE on the failure paths that go through payCompletion.
     */
    public static String
            RECHARGE_SCC_CODE = "0",        // 充值成功
            RECHARGE_FAIL_CODE = "1";        // 充值失败

    public static String
            RECHARGE_SCC = "充值成功";        // 充值成功
    /**
     * Joined as RECHARGE_FAIL + AUTO_REFUND_MSG into the message reported when a step fails at the
     * server or network level.
     */
    private static String
            RECHARGE_FAIL = "充值失败",        // 充值失败
            AUTO_REFUND_MSG = ",已执行自动退款";  // 执行自动退款

    public static String NET_ERR_FAIL = "-1";
    /**
     * Sent as TerminalNo in steps one to three.
     */
    public static String TerminalNo = "000000000000";

    /**
     * Taken from the step-one response and sent back in steps two and three.
     */
    private String SessionID;


    private static final int
            STEP_ZERO = 0,
            STEP_TOW = 2,
            STEP_THREE = 3;

    /**
     * Single shared instance. Its fields persist between recharges, and saveData overwrites them
     * at the start of each one, so a second recharge started before the first reports replaces the
     * first one's state.
     */
    private static ZGPresenterTicket ziGongVirtualCardRechargeManager;
    /**
     * Static, so the most recent Context passed to instance or recharge is the one that every
     * later request, dialog and string lookup uses.
     */
    private static Context context;
    /**
     * Receives the final result through returnResult; set by saveData.
     */
    private PayResultCallBack ziGongVirtualCardRechargeCallBack;
    /**
     * Dialog and message texts. BUY_SCC, BUY_FAIL and SAVE_BUY_DATA are used only by the static
     * completion method.
     */
    private static String
            RECHARGE_INT = "正在充值,请稍后...",
            BUY_SCC = "获取赠票成功",
            BUY_FAIL = "获取赠票失败",
            BUY_MSG = "获取赠票...",
            GET_MSG_MSG = "获取赠票信息...",
            SAVE_BUY_DATA = "保存信息...",
            INIT_CARD = "初始化卡片...",
            INIT_CARD_FALIL = "初始化卡片失败";
    private SFProgrssDialog sFProgrssDialog;
    private static final int
            STEP_ONE = 1;
    /**
     * FAIL_MSG is reported when the card cannot be read or a command fails; INIT_DATA_ABNORMAL
     * when a server response lacks the expected data.
     */
    private final String FAIL_MSG = "初始化失败";
    private final String INIT_DATA_ABNORMAL = "初始化数据异常";



    //=======提交数据======
    private String reloadAmt = "";//充值金额
    /**
     * Sent unchanged as AppAid; the card commands themselves go to serviceAID.
     */
    private String AppAid = "A00000000386980701";//检测卡的aid
    private String AppVersion = "";//APP版本号
    /**
     * CardId and AppSerial are both filled from the card read in initRecharge; rechargeTow may
     * later replace AppSerial with the server's value.
     */
    private String CardId = "";//充值卡号
    private String serviceAID = "";//服务AID
    private String userID = "";//用户id
    private String recvAcc = "";//充值账号一卡通表内
    private String account = "";//充值账号
    private String token = "";//用户令牌
    private String orderId = "";//充值单号
    private String useType = "";//请求类型
    private String centerSeq = "";//充值流程序列号取初始化返回的CenterSeq

    private String lastFlag = "";//接口返回的LastFlag
    /**
     * lastAPDU, returnCode and excuteNum are filled by setPersonalSetp after each command batch
     * and reported in the request that follows.
     */
    private String lastAPDU = "";//最后一条命令
    private String returnCode = "";//卡片返回数据
    /**
     * Set to 9000 by setPersonalSetp rather than read from the card.
     */
    private String LastApduSW = "";//最后命令返回码
    private int excuteNum = 0;//执行命令条数
    private String AppSerial = "";//卡号
    private String Serial = "";//接口返回的Serial



    /**
     * Private: obtain the object through instance.
     */
    private ZGPresenterTicket() {

    }

    /**
     * Creates the instance lazily under the class lock and replaces the shared Context on every
     * call, even when the instance already exists.
     */
    public static synchronized ZGPresenterTicket instance(final Context ct) {
        if (ziGongVirtualCardRechargeManager == null) {
            ziGongVirtualCardRechargeManager = new ZGPresenterTicket();
        }
        context = ct;
        return ziGongVirtualCardRechargeManager;
    }


    /**
     * Entry point. The call returns after starting the background card read, and the outcome
     * arrives later through the callback.
     */
    public void recharge(final Context context, final String UserID, final String Account, final String token, final String CenterSeq, final String RecvAcc,
                         final String ReloadAmt, final String OrderId, final String useType, final String serviceAID, String auxiliarySecurityDomainAID, final PayResultCallBack ziGongVirtualCardRechargeCallBack) {
        // State must be saved before initRecharge, since the background task and every later step
        // read these fields.
        saveData(context, UserID, Account, token, CenterSeq, RecvAcc, ReloadAmt, OrderId, useType, serviceAID, auxiliarySecurityDomainAID, ziGongVirtualCardRechargeCallBack);
        showDialog();
        initRecharge();
    }

    /**
     * Copies the request into the singleton and resets excuteNum to 0, so a previous recharge's
     * command count is not carried over. The CenterSeq given here stays until rechargePreparative
     * replaces it.
     */
    private void saveData(final Context context, final String UserID, final String Account, final String token, final String CenterSeq, final String RecvAcc,
                          final String ReloadAmt, final String OrderId, final String useType, final String serviceAID, String auxiliarySecurityDomainAID, final PayResultCallBack ziGongVirtualCardRechargeCallBack) {
        ZGPresenterTicket.context = context;
        this.userID = UserID;
        this.account = Account;
        this.token = token;
        this.centerSeq = CenterSeq;
        this.recvAcc = RecvAcc;
        this.reloadAmt = ReloadAmt;
        this.orderId = OrderId;
        this.useType = useType;
        this.serviceAID = serviceAID;
        this.excuteNum = 0;
        this.ziGongVirtualCardRechargeCallBack = ziGongVirtualCardRechargeCallBack;
    }


    /**
     * Step zero: posts the UseType with RqstType 0 to get a CenterSeq, which every later request
     * carries.
     */
    public void rechargePreparative() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("UseType", useType);
        params.put("RqstType", "0");

        // Gson turns the map into JSON text, which is reparsed as an org.json JSONObject for the
        // helper. If parsing threw, JS would stay null and be posted as null. Every request below
        // builds its body the same way.
        Gson gson = new Gson();
        String strEntity = gson.toJson(params);
        JSONObject JS = null;

        try {
            JS = new JSONObject(strEntity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.ZI_GONG_RECHARGE, JS, null, new VolleyNetworkHelper.PostResponseCallBack() {

            @Override
            public void SuccResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // If CenterSeq is missing, getString throws and the value saved by saveData
                    // remains, so the check below then tests that earlier value.
                    centerSeq = jsonObject.getString("CenterSeq");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A non-empty CenterSeq moves on to step one. Otherwise the chain ends without
                // reporting an order state.
                if (!StringUtils.isEmptyNull(centerSeq)) {
                    rechargeOne();
                } else {
                    returnResult(FAIL, INIT_DATA_ABNORMAL);
                }
            }

            @Override
            public void ErrorResponse(String code, String msg) {
                // Server and network failures at this step report the order as failed through
                // payCompletion, whose message says a refund was made.
                payCompletion(FAIL, RECHARGE_FAIL + AUTO_REFUND_MSG, RECHARGE_FAIL_CODE);
            }

            @Override
            public void NetErrorResponse() {
                payCompletion(FAIL, RECHARGE_FAIL + AUTO_REFUND_MSG, RECHARGE_FAIL_CODE);
            }

            // Logout responses are ignored here and in the other requests, so the dialog stays up
            // and no result is delivered.
            @Override
            public void LogoutResponse() {

            }
        }, true);

    }


    /**
     * Step one: sends the full order with RqstType 1 and the card number. The response's APDUList
     * is the first batch of card commands.
     */
    public void rechargeOne() {

        // Read once here and reused by steps two and three.
        AppVersion = CommonUtils.getVersion(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", userID);
        params.put("Account", account);
        params.put("CenterSeq", centerSeq);
        params.put("OrderId", orderId);
        params.put("UseType", useType);
        params.put("CardId", CardId);
        params.put("RecvAcc", recvAcc);
        params.put("ReloadAmt", reloadAmt);
        params.put("RqstType", "1");
        params.put("AppAid", AppAid);
        params.put("AppVersion", AppVersion);
        params.put("TerminalNo", TerminalNo);
        params.put("AppSerial", AppSerial);

        Gson gson = new Gson();
        String strEntity = gson.toJson(params);
        JSONObject JS = null;

        try {
            JS = new JSONObject(strEntity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.ZI_GONG_RECHARGE, JS, null, new VolleyNetworkHelper.PostResponseCallBack() {

            @Override
            public void SuccResponse(String result) {
                // Parsed with fastjson into ZiGongAPDU. Only a response that has an APDUList
                // continues.
                ZiGongAPDU ziGongAPDU = JSON.parseObject(result, ZiGongAPDU.class);

                if (ziGongAPDU != null && ziGongAPDU.APDUList != null) {
                    SessionID = ziGongAPDU.SessionID;
                    lastFlag = ziGongAPDU.LastFlag;
                    // Step 1 tells setPersonalSetp to go on to rechargeTow once the batch
                    // succeeds.
                    transmitCommand(ziGongAPDU.APDUList, 1);
                } else {
                    returnResult(FAIL, INIT_DATA_ABNORMAL);
                }
            }

            @Override
            public void ErrorResponse(String code, String msg) {
                payCompletion(FAIL, RECHARGE_FAIL + AUTO_REFUND_MSG, RECHARGE_FAIL_CODE);
            }

            @Override
            public void NetErrorResponse() {
                payCompletion(FAIL, RECHARGE_FAIL + AUTO_REFUND_MSG, RECHARGE_FAIL_CODE);
            }

            @Override
            public void LogoutResponse() {

            }
        }, true);

    }


    /**
     * Step two: reports the step-one batch with RqstType 2 and the SessionID, and receives one
     * more command. The report holds the count so far, the last command, its card response and the
     * status word.
     */
    public void rechargeTow() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", userID);
        params.put("Account", account);
        params.put("CenterSeq", centerSeq);
        params.put("OrderId", orderId);
        params.put("UseType", useType);
        params.put("CardId", CardId);
        params.put("RecvAcc", recvAcc);
        params.put("ReloadAmt", reloadAmt);
        params.put("RqstType", "2");
        params.put("AppAid", AppAid);
        params.put("AppVersion", AppVersion);
        params.put("TerminalNo", TerminalNo);
        params.put("AppSerial", AppSerial);
        params.put("ExcuteNum", excuteNum + "");
        params.put("LastAPDU", lastAPDU);
        params.put("LastApduSW", LastApduSW);
        params.put("LastData", returnCode);
        params.put("SessionID", SessionID);

        Gson gson = new Gson();
        String strEntity = gson.toJson(params);
        JSONObject JS = null;

        try {
            JS = new JSONObject(strEntity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.ZI_GONG_RECHARGE, JS, null, new VolleyNetworkHelper.PostResponseCallBack() {

            @Override
            public void SuccResponse(String result) {

                ZiGongAPDU ziGongAPDU = JSON.parseObject(result, ZiGongAPDU.class);

                if (ziGongAPDU != null) {
                    // Taken from any parsed response before the APDU check. Serial is sent only by
                    // rechargeThree, and from here on AppSerial replaces the value read from the
                    // card.
                    AppSerial = ziGongAPDU.AppSerial;
                    Serial = ziGongAPDU.Serial;
                }

                if (ziGongAPDU != null && ziGongAPDU.APDU != null) {

                    lastFlag = ziGongAPDU.LastFlag;

                    // 单个指令
                    ArrayList<ZiGongAPDUList> ziGongAPDUList = new ArrayList<ZiGongAPDUList>();
                    // The single APDU is wrapped in a one-element list so transmitCommand and
                    // setPersonalSetp handle it like a batch. With step 2, success leads to
                    // rechargeThree.
                    ZiGongAPDUList  ll = new ZiGongAPDUList();
                    ll.APDU = ziGongAPDU.APDU;
                    ziGongAPDUList .add(ll);
                    transmitCommand(ziGongAPDUList, 2);

                } else {
                    // Unlike step one, a response without a command goes through payCompletion, so
                    // the order is reported as failed.
                    payCompletion(FAIL, INIT_DATA_ABNORMAL, RECHARGE_FAIL_CODE);
                }
            }

            @Override
            public void ErrorResponse(String code, String msg) {
                payCompletion(FAIL, RECHARGE_FAIL + AUTO_REFUND_MSG, RECHARGE_FAIL_CODE);
            }

            @Override
            public void NetErrorResponse() {
                // On a network error the message begins with the app's net_err text.
                payCompletion(FAIL, context.getString(R.string.net_err) + "," + RECHARGE_FAIL + AUTO_REFUND_MSG, RECHARGE_FAIL_CODE);
            }

            @Override
            public void LogoutResponse() {

            }
        }, true);

    }


    /**
     * Step three: the final report with RqstType 3, adding the Serial from step two. Success marks
     * the order as recharged.
     */
    public void rechargeThree() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", userID);
        params.put("Account", account);
        params.put("CenterSeq", centerSeq);
        params.put("OrderId", orderId);
        params.put("UseType", useType);
        params.put("CardId", CardId);
        params.put("RecvAcc", recvAcc);
        params.put("ReloadAmt", reloadAmt);
        params.put("RqstType", "3");
        params.put("AppAid", AppAid);
        params.put("AppVersion", AppVersion);
        params.put("TerminalNo", TerminalNo);
        params.put("AppSerial", AppSerial);
        params.put("ExcuteNum", excuteNum + "");
        params.put("LastAPDU", lastAPDU);
        params.put("LastApduSW", LastApduSW);
        params.put("LastData", returnCode);
        params.put("Serial", Serial);
        params.put("SessionID", SessionID);

        Gson gson = new Gson();
        String strEntity = gson.toJson(params);
        JSONObject JS = null;

        try {
            JS = new JSONObject(strEntity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.ZI_GONG_RECHARGE, JS, null, new VolleyNetworkHelper.PostResponseCallBack() {

            @Override
            public void SuccResponse(String result) {

                // Only this path sends RECHARGE_SCC_CODE. The success message reaches the caller
                // unless payCompletion meets a server error, which passes on the server's own code
                // and message instead.
                payCompletion(SCC, RECHARGE_SCC, RECHARGE_SCC_CODE);

            }

            @Override
            public void ErrorResponse(String code, String msg) {
                // Failures at this step end directly in returnResult, so no order state is sent to
                // PAY_COMPLETION_URL.
                returnResult(FAIL, RECHARGE_FAIL + AUTO_REFUND_MSG);
            }

            @Override
            public void NetErrorResponse() {
                returnResult(FAIL, context.getString(R.string.net_err) + "," + RECHARGE_FAIL + AUTO_REFUND_MSG);
            }

            @Override
            public void LogoutResponse() {

            }
        }, true);
    }


    //	串行发送 apdu指令
    private void transmitCommand(final List<ZiGongAPDUList> apduLists, final int step) {
        // Sends each APDU in order through the SIM channel to serviceAID on a background thread,
        // stopping at the first empty response or exception. For a batch of three commands, the
        // result is the third command's response. An empty list leaves res empty, which also
        // yields FAIL.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                String res = "";
                int size = apduLists.size();
                for (int i = 0; i < size; i++) {
                    try {

                        res = SIMCardUtil.getInstance().sendApduCommand(serviceAID, apduLists.get(i).APDU);
                        // 有一个失败直接return -- 停止发送
                        if (StringUtils.isEmptyNull(res)) {
                            return FAIL;
                        }
                    } catch (Exception e) {
                        return FAIL;
                    }
                }
                if (StringUtils.isEmptyNull(res)) {
                    res = FAIL;
                }
                return res;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Runs on the main thread. Any result other than FAIL goes to setPersonalSetp with
                // the batch and the step number, so it can record the result and advance.
                if (!result.equals(FAIL)) {
                    setPersonalSetp(apduLists, result, step);
                } else {
                    returnResult(FAIL, FAIL_MSG);
                }
            }
        };
        task.execute();
    }

    /**
     * Reports the order state to PAY_COMPLETION_URL, then delivers a code and message. Each
     * outcome first clears the saved abnormal-transaction record, and the result is delivered even
     * if this request fails.
     */
    public void payCompletion(final String code, final String msg, final String orderState) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", userID);
        params.put("Account", account);
        params.put("Token", token);
        params.put("RqstType", "2");
        params.put("CenterSeq", centerSeq);
        params.put("OrderId", orderId);
        params.put("OrderState", orderState);

        Gson gson = new Gson();
        String strEntity = gson.toJson(params);
        JSONObject JS = null;

        try {
            JS = new JSONObject(strEntity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_COMPLETION_URL, JS, null, new VolleyNetworkHelper.PostResponseCallBack() {

            @Override
            public void SuccResponse(String result) {
                SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
                returnResult(code, msg);
            }

            @Override
            public void ErrorResponse(String code, String msg) {
                // code and msg here are this callback's own parameters, which shadow the outer
                // ones, so the server's error code and message are what reach the caller.
                SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
                returnResult(code, msg);
            }

            @Override
            public void NetErrorResponse() {
                SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
                // Keeps the caller's code but replaces the message with the net_err text.
                returnResult(code, context.getString(R.string.net_err));
            }

            @Override
            public void LogoutResponse() {

            }
        }, true);
    }


    /**
     * Reads the card number before any network call. One fixed command is sent first; if it
     * returns anything, a second command's response becomes both CardId and AppSerial. The
     * background task always returns SCC, so the decision is made from the fields.
     */
    private void initRecharge() {

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    String result = SIMCardUtil.getInstance().sendApduCommand(serviceAID, "00A40000023F01");

                    if (StringUtils.isEmptyNull(result)) {
                        // 卡片不存在或发送失败
                        CardId = "";
                    } else {
                        // 发送成功,读取卡号
                        CardId = AppSerial = SIMCardUtil.getInstance().sendApduCommand(serviceAID, "00b0950c08");
                    }
                } catch (Exception e) {
                    CardId = "";
                }
                return SCC;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The channel is closed here even on success; later command batches go through the
                // same SIMCardUtil call.
                SIMCardUtil.getInstance().closeChannel();
                // Both values must be non-empty. For example, an exception during the second
                // command leaves CardId empty, and the chain ends with FAIL_MSG.
                if (!StringUtils.isEmptyNull(CardId) && !StringUtils.isEmptyNull(AppSerial)) {
                    rechargePreparative();
                } else {
                    returnResult(FAIL, FAIL_MSG);
                }
            }
        };
        task.execute();
    }

    // 记录指令执行结果并进入下一步
    private void setPersonalSetp(List<ZiGongAPDUList> apdu, String cardRtnData, int setp) {
        // The last command of the batch is the one reported, since its response is the cardRtnData
        // from transmitCommand.
        lastAPDU = apdu.get(apdu.size() - 1).APDU;
        // Counts accumulate across steps. For example, 3 commands in step 1 and 1 in step 2 send
        // ExcuteNum 3 in rechargeTow and 4 in rechargeThree. saveData resets it at the start of
        // each recharge on the singleton.
        excuteNum = apdu.size() + excuteNum;

        returnCode = cardRtnData;
        // Because LastApduSW is fixed to 9000 here, an empty returnCode is the only check below
        // that can fail.
        LastApduSW = "9000";

        if (returnCode.equals("") || LastApduSW.equals("") || !LastApduSW.equals("9000")) {
            returnResult(FAIL, FAIL_MSG);
        } else {
            // Step 1 continues with rechargeTow and step 2 with rechargeThree; any other value
            // does nothing further.
            if (setp == 1) {
                rechargeTow();
            } else if (setp == 2) {
                rechargeThree();
            }
        }
    }


    /**
     * 获取赠票操作结果
     *
     * @param context         上下文
     * @param userID          用户id
     * @param account         用户账号
     * @param token           用户登录认证标识码
     * @param centerSeq       	充值流程序列号取初始化接口返回的 CenterSeq
     * @param orderId         支付渠道订单编号
     * @param orderState      订单状态
     * @param code            获取赠票(成功or失败) 0000，1111
     * @param msg             获取赠票(成功or失败)返回消息
     * @param callBack        购票回调
     */
    public static void completion(final Context context, final String userID, final String account, final String token, final String centerSeq, final String orderId, final String orderState, final String code, final String msg, final PresenterTicketCallBack callBack) {
        // Static and separate from the recharge chain: every value comes from the arguments, and
        // the caller's code goes to the given PresenterTicketCallBack unchanged. The last four
        // fields are always sent empty, with RequestSource set to 0000.
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", userID);
        params.put("Account", account);
        params.put("Token", token);
        params.put("RqstType", "2");
        params.put("CenterSeq", centerSeq);
        params.put("OrderId", orderId);
        params.put("OrderState", orderState);
        params.put("RequestSource","0000");
        params.put("User_number","");
        params.put("Balance","");
        params.put("Ph_card_no","");
        params.put("Posseq","");

        Gson gson = new Gson();
        String strEntity = gson.toJson(params);
        JSONObject JS = null;

        try {
            JS = new JSONObject(strEntity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_COMPLETION_URL, JS, SAVE_BUY_DATA, new VolleyNetworkHelper.PostResponseCallBack() {

            @Override
            public void SuccResponse(String result) {
                // A delivered report clears any record stored by an earlier failed attempt.
                SharePreferenceManager.instance().saveUploadGetComplimentaryTicketResult(context, "");
                String RTNMSG;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The server's RTNMSG is used when present. If the body is not JSON or lacks
                    // it, the message falls back to BUY_SCC only when code equals SCC, so 1111 or
                    // any other code gives BUY_FAIL.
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
                // Shows the server's message as a toast; msg1 + "" turns a null into the text
                // null.
                ToastUtils.showToast(context, msg1 + "", Toast.LENGTH_LONG);
                // The arguments are joined with commas into one string and saved, so the outcome
                // can be uploaded later. A null argument appears as the text null.
                String con = userID + "," +
                        account + "," +
                        token + "," +
                        centerSeq + "," +
                        orderId + "," +
                        orderState + "," +
                        code + "," +
                        msg;
                SharePreferenceManager.instance().saveUploadGetComplimentaryTicketResult(context, con);
                // As on a network error, the record and the callback carry the card outcome.
                String RTNMSG = BUY_SCC;
                // Here only FAIL gives BUY_FAIL; any other code, including SCC, gives BUY_SCC.
                if (code.equals(FAIL)) {
                    RTNMSG = BUY_FAIL;
                }
                callBack.result(code, RTNMSG);
            }

            @Override
            public void NetErrorResponse() {
                // Shows the app's data_exception text, then stores the same record as the error
                // path.
                ToastUtils.showToast(context, context.getString(R.string.data_exception), Toast.LENGTH_LONG);
                String con = userID + "," +
                        account + "," +
                        token + "," +
                        centerSeq + "," +
                        orderId + "," +
                        orderState + "," +
                        code + "," +
                        msg;
                SharePreferenceManager.instance().saveUploadGetComplimentaryTicketResult(context, con);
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

    //    -------------------- 私有方法--------外部不能调用 start ----------------------------

    /**
     * 显示dialog
     */
    private void showDialog() {
        // Dismissing first keeps a dialog from a previous recharge from staying on screen under
        // the new one.
        dismissDialog();
        sFProgrssDialog = ProgressDialogUtils.showCustomProgrssDialog(context, RECHARGE_INT, true);
    }

    /**
     * 隐藏dialog
     */
    private void dismissDialog() {
        // The null and isShowing checks let returnResult call this when no dialog was shown or it
        // is already gone.
        if (sFProgrssDialog != null && sFProgrssDialog.isShowing()) {
            sFProgrssDialog.dismiss();
        }
    }

    /**
     * 关闭通道、隐藏dialog并回调结果
     *
     * @param code 成功0000，失败1111
     * @param msg:成功、失败
     */
    private void returnResult(String code, String msg) {
        // Every end of the recharge chain passes through here, so the card channel is closed and
        // the dialog hidden before the caller gets the result. The third callback argument is
        // always null.
        SIMCardUtil.getInstance().closeChannel();
        dismissDialog();
        ziGongVirtualCardRechargeCallBack.result(code, msg, null);
    }

    //    -------------------- 私有方法--------end----------------------------


}
