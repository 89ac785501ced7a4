/*
 * Runs a paid card top-up or ticket gift from order to final report, talking to the server through
 * VolleyNetworkHelper and to a card through an NFC tag reader and writer or through a SIM applet.
 * The usual order is submitOrder, payRequest, then payresult. On a successful pay query, payresult
 * either confirms a gift directly or initialises the card, asks the server for write data in
 * buyConfirmation, writes the card in rechargeTask and reports the outcome through payCompletion.
 * Each step hands its result to a callback as a code string such as SCC, FAIL, REQUEST or
 * RCARD_WRITE_FAIL. The steps share the singleton's fields and the static ParValue, so the value
 * set at one step is what the next step reads.
 */
package com.pelberex.onekiss.city.guangan;

import android.content.Context;
import android.nfc.Tag;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.common.uitl.SharePersistent;
import com.common.uitl.StringUtils;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.bean.GetServiceRequest;
import com.pelberex.onekiss.bean.PayRequestResponse;
import com.pelberex.onekiss.bean.SubmitOrderResponse;
import com.pelberex.onekiss.bean.UploadBuyResult;
import com.pelberex.onekiss.bean.UploadGiveTicketResult;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.dao.UploadBuyResultDao;
import com.pelberex.onekiss.dao.UploadGiveTicketResultDao;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.nfc.card.CardOperationResultManager;
import com.pelberex.onekiss.order.callback.PayRequestCallBack;
import com.pelberex.onekiss.order.callback.PayResultCallBack;
import com.pelberex.onekiss.order.callback.SubmitOrderCallBack;
import com.pelberex.onekiss.simCardtools.HexCodec;
import com.pelberex.onekiss.simCardtools.SIMCardUtil;
import com.pelberex.onekiss.simCardtools.StringEncode;
import com.pelberex.onekiss.util.GsonTools;
import com.pelberex.onekiss.util.IpUtil;
import com.pelberex.onekiss.util.MyLog;
import com.pelberex.onekiss.util.ProgressDialogUtils;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.pelberex.onekiss.util.ToastUtils;
import com.pelberex.onekiss.view.custom.SFProgrssDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:广安充值实现类
 * @ClassName: GARecharge
 */

public class GARecharge {

    /**
     * Result code that submitOrder passes to its callback instead of SCC when the server's Ifblack
     * value equals BLACK_LIST_CARD.
     */
    public static final String BLACK_LIST_CARD_CODE = "9999";

    /**
     * Command sent to the tag in rCardRechargeTask; the first two characters of the reply become
     * mainCardtype.
     */
    private static final String GET_0005_FILE_NO = "00B0850012";//获取卡主指令

    public static final int MSG_WHAT = 0x1000;

    /**
     * Lazily created single instance; every instance field below is shared by all callers of
     * instance().
     */
    private static GARecharge rechargeManager;
    // 购买时间
    public static String buyTime = "";
    // 全卡员工卡类型
    private static String WHOLE_CARD_MAIN_CARD_TYPE = "99";
    // 使用类型及返回码
    public static String TOW = "2";
    /**
     * ONE and TOW are the useType values: per the payresult doc, 1 means write-card recharge and 2
     * means give a ticket.
     */
    public static String ONE = "1";
    /**
     * OrderState values sent to the completion endpoint by payCompletion: "0" for a successful
     * load, "1" for a failed one.
     */
    public static String BUY_SCC_CODE = "0";
    public static String BUY_FAIL_CODE = "1";
    /**
     * Compared with the Ifblack field that submitOrder copies from the server response.
     */
    public static String BLACK_LIST_CARD = "1";
    /**
     * Success code for callbacks; it is also the RespCode value the pay-result queries treat as
     * paid.
     */
    public static String SCC = "0000";
    /**
     * General failure code for callbacks; rechargeTask also uses it as the write result when the
     * card call throws.
     */
    public static String FAIL = "1111";
    /**
     * Returned by the pay-result queries in place of FAIL when the server error code equals
     * RCARD_WRITE_FAIL, so the caller can style that case differently.
     */
    public static String REQUEST = "4444";
    /**
     * Serves two roles: the server error code checked in ErrorResponse, and the callback code that
     * tells the caller a card step failed and may be retried with a higher failCount.
     */
    public static String RCARD_WRITE_FAIL = "2222";//读卡写入失败
    /**
     * Passed as the callback code only when tag initialisation fails after the retry limit, with
     * the refund message appended.
     */
    public static String RCARD_DISACCORD = "3333";//读卡写入失败 --已退款
    /**
     * Value stored in mainCardtype for the SIM path, which reads no type from the card.
     */
    private static String VIRTUAL_CARD_MAIN_CARD_TYPE = "30";
    /**
     * Used only by getPayresult for a network failure, so the caller can tell that apart from a
     * server-side FAIL.
     */
    public static String NET_ERR_FAIL = "-1";
    // 送票成功返回提示语
    private static String COMPLIMENTARY_SCC = "您已赠送成功!";
    // 购票返回成功提示语

    public static String BUY_SCC = "购票成功";
    public static String RECHARGE_SCC = "充值成功";

    private static String BUY_FAIL = "购票失败";

    /**
     * Progress text shown while buyConfirmation posts to the confirm endpoint.
     */
    private static String BUY_MSG = "正在购买，请稍候...";
    // 提交订单过度页
    private static String BUBMIT_MSG = "提交订单中，请稍候...";
    /**
     * Progress text shown while payRequest posts.
     */
    private static String REQUEST_MSG = "支付请求中，请稍候...";//发起充值交易返回

    /**
     * Progress text shown by both card initialisation tasks while they talk to the card.
     */
    private static String GET_MSG_MSG = "正在初始化卡片，请稍候...";

    /**
     * Dialog text for writing through the SIM path; WRITE_RCARD_MSG below is shown instead when
     * serviceType is 3.
     */
    private static String WRITE_CARD_MSG = "正在写入数据，请稍候...";

    private static String WRITE_RCARD_MSG = "正在写入数据，请勿离开卡片...";

    /**
     * Dialog text that every payCompletion call in this class passes as dialogMsg.
     */
    private static String SAVE_BUY_DATA = "正在保存数据，请稍候...";
    // 提交订单成功
    private static String SUBMIT_ORDER_SCC_MSG = "提交订单成功";

    /**
     * Joined with AUTO_REFUND_MSG when card initialisation fails and the order is reported as
     * failed.
     */
    private static String INIT_CARD_FALIL = "初始化卡片失败";
    // 卡片写入数据失败
    private static String WRITE_CARD_FALIL = "卡片写入数据失败";
    // 获取写卡信息失败
    private static String GET_WRITE_DATA_FALIL = "获取写卡信息失败";

    /**
     * Dialog text for both pay-result queries; getPayresult also prefixes it to the data-exception
     * string when the server gives no RespMsg.
     */
    private static String GET_PAY_RESULT = "正在获取支付结果，请稍候...";
    //写卡失败，再次连接然支付失败后显示
    private static String AUTO_REFUND_MSG = ",已执行自动退款";
    //读卡写入错误后--显示
    private static String WRITE_CARD_FAIL_MSG = "充值失败";
    //充值金额

    private static String ParValue = "";
    /**
     * Set from cardNo by initRechargeTask; it is passed into payCompletion and ends up in the
     * offline upload record when completion cannot reach the server.
     */
    private String creditCardNumber = "";//卡号
    /**
     * Overwritten by each initialisation task: from the card reply, or with the fallback type when
     * reading fails.
     */
    private String mainCardtype = "00";
    /**
     * Starts at "0" and is replaced only when submitOrder parses a non-null response, so a value
     * from an earlier order stays in place otherwise.
     */
    private String Ifblack = "0";//黑名单
    /**
     * Filled by submitOrder on success and passed to every payCompletion call that follows.
     */
    private String tradeno = ""; //后台保存ID--保存数据库一致
    /**
     * Set in rechargeTask to the decimal card transaction serial plus one, after each write
     * attempt.
     */
    private String sstimes = "";
    /**
     * Holds the card's reply to a successful write, passed on to payCompletion.
     */
    private String taccode = "";//IC卡 充值返回数据--插入数据库使用

    /**
     * The four-character transaction serial cut from the initialisation reply in buyConfirmation;
     * getRechargeOver reads it after the write.
     */
    private String transSerialNumberNo = "";
    /**
     * Handle of the last dialog opened by showDialog; dismissDialog hides only this one.
     */
    private SFProgrssDialog m_customProgrssDialog = null;


    public String getCreditCardNumber() {
        return creditCardNumber;
    }

    public void setCreditCardNumber(String creditCardNumber) {
        this.creditCardNumber = creditCardNumber;
    }

    public String getSstimes() {
        return sstimes;
    }

    public void setSstimes(String sstimes) {
        this.sstimes = sstimes;
    }

    public String getTaccode() {
        return taccode;
    }

    public void setTaccode(String taccode) {
        this.taccode = taccode;
    }

    public void setTradeno(String no) {
        tradeno = no;
    }

    public String getTradeno() {
        return tradeno;
    }

    /**
     * Private so the only way to get an object is instance().
     */
    private GARecharge() {
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances.
     */
    public static synchronized GARecharge
    instance() {
        if (rechargeManager == null) {
            rechargeManager = new GARecharge();
        }


        return rechargeManager;
    }


    /**
     * 提交订单 接口
     */
    public void submitOrder(final Context context, JSONObject paramsJs, final SubmitOrderCallBack submitOrderCallBack) {

        // Posts the caller's ready-made JSON and shows BUBMIT_MSG while waiting; every branch
        // below reports to submitOrderCallBack except LogoutResponse.
        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.SUBMIT_ORDER_URL, paramsJs, BUBMIT_MSG, new VolleyNetworkHelper.PostResponseCallBack() {

            @Override
            public void SuccResponse(String result) {
                // Gson parse of the body; the response may be null, which is handled below.
                SubmitOrderResponse response = GsonTools.getData(result,
                        SubmitOrderResponse.class);
                if (response != null) {
                    // Only a non-null response updates Ifblack, so a failed parse leaves the
                    // previous order's value in the field.
                    Ifblack = response.Ifblack;
                }
                // The blacklist check runs first: a blacklisted card is reported with
                // BLACK_LIST_CARD_CODE and the response object even if OrderId, OrderTime or
                // CenterSeq are missing.
                if (Ifblack.equals(BLACK_LIST_CARD)) {
                    submitOrderCallBack.result(BLACK_LIST_CARD_CODE, SUBMIT_ORDER_SCC_MSG, response);
                } else if (response != null && !StringUtils.isEmpty(response.OrderId)
                        && !StringUtils.isEmpty(response.OrderTime) && !StringUtils.isEmpty(response.CenterSeq)) {
                    // The server's Tradeno is kept here because payCompletion and the offline
                    // record need it later in the flow.
                    tradeno = response.Tradeno;
                    submitOrderCallBack.result(SCC, SUBMIT_ORDER_SCC_MSG, response);
                } else {
                    // A missing OrderId, OrderTime or CenterSeq, or a null response, counts as bad
                    // data: the user sees a toast and the callback gets FAIL with no response.
                    ToastUtils.showToast(context, context.getString(R.string.data_exception), 1);
                    submitOrderCallBack.result(FAIL, context.getString(R.string.data_exception), null);
                }
            }

            @Override
            public void ErrorResponse(String code, String msg) {
                // Appending "" turns a null server message into the text "null" rather than
                // throwing.
                ToastUtils.showToast(context, msg + "", 1);
                submitOrderCallBack.result(FAIL, msg + "", null);
            }

            @Override
            public void NetErrorResponse() {
                ToastUtils.showToast(context, context.getString(R.string.net_err), 1);
                submitOrderCallBack.result(FAIL, context.getString(R.string.net_err), null);
            }

            // A logout response does not invoke the callback.
            @Override
            public void LogoutResponse() {
            }
        }, true);
    }

    /**
     * 支付请求接口
     *
     * @param context
     * @param userId
     * @param account
     * @param token
     * @param serviceId
     * @param centerSeq
     * @param orderId
     * @param couponId
     * @param payAmount
     * @param payment
     * @param applyPayCallBack
     */
    public void payRequest(final Context context, String userId, String account, String token, String serviceId, String centerSeq,
                           String orderId, int couponId, String payAmount, String payment, final PayRequestCallBack applyPayCallBack) {
        // Builds the pay request as a string map; all values, including the coupon id, are sent as
        // strings.
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", userId);
        params.put("Account", account);
        params.put("Token", token);
        params.put("ServiceId", serviceId);
        params.put("CenterSeq", centerSeq);
        params.put("OrderId", orderId);
        // A couponId of -1 means no coupon, so the CouponId key is left out entirely.
        if (couponId != -1) {
            params.put("CouponId", couponId + "");
        }
        // Left-pads the amount with zeros to eight characters: "100" has length 3, spaceNum is 5,
        // and the result is "00000100". An amount of eight or more characters gives spaceNum of
        // zero or less, so it is sent unchanged.
        int chargeLenght = payAmount.length();
        int spaceNum = 8 - chargeLenght;
        for (int i = 0; i < spaceNum; i++) {
            payAmount = "0" + payAmount;
        }
        params.put("PayAmount", payAmount);
        params.put("Payment", payment);
        // The device's local IP address is included in the request as SpbillCreateIp.
        params.put("SpbillCreateIp", IpUtil.getLocalIpAddressWithWifi(context));
        params.put("ToThirdReload", "");
        // The map is serialised with Gson and parsed back into an org.json JSONObject, because
        // doPostResultJson takes that type; if parsing throws, JS stays null and null is passed
        // on.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String json = gson.toJson(params);
        JSONObject JS = null;
        try {
            JS = new JSONObject(json);// json格式的字符串转换成json对象
        } catch (Exception e) {
            e.printStackTrace();
        }

        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_REQUEST_URL, JS, REQUEST_MSG, new VolleyNetworkHelper.PostResponseCallBack() {

            @Override
            public void SuccResponse(String result) {
                // Parsed with fastjson here, not Gson; any non-null result counts as success, and
                // the caller reads the fields it needs from the response object.
                PayRequestResponse response = JSON.parseObject(result,
                        PayRequestResponse.class);
                if (response != null) {
                    applyPayCallBack.result(SCC, context.getString(R.string.data_exception), response);
                } else {
                    ToastUtils.showToast(context, context.getString(R.string.data_exception), 1);
                    applyPayCallBack.result(FAIL, context.getString(R.string.data_exception), null);
                }
            }

            @Override
            public void ErrorResponse(String code, String msg) {
                ToastUtils.showToast(context, msg + "", 1);
                applyPayCallBack.result(FAIL, msg + "", null);
            }

            @Override
            public void NetErrorResponse() {
                ToastUtils.showToast(context, context.getString(R.string.net_err), 1);
                applyPayCallBack.result(FAIL, context.getString(R.string.net_err), null);
            }

            @Override
            public void LogoutResponse() {
            }
        }, true);

    }

    /**
     * 支付结果查询接口
     *
     * @param context
     */
    public void getPayresult(final Context context, String userId, String account, String token, String centerSeq, String orderId,
                             String payment, final PayResultCallBack getPayresultCallBack) {
        // Query body for the pay result: ToThirdPay is fixed at "0" and QueryWriteResult is sent
        // empty.
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", userId);
        params.put("Account", account);
        params.put("Token", token);
        params.put("CenterSeq", centerSeq);
        params.put("OrderId", orderId);
        params.put("Payment", payment);
        params.put("ToThirdPay", "0");
        params.put("QueryWriteResult", "");

        com.google.gson.Gson gson = new com.google.gson.Gson();
        String json = gson.toJson(params);
        JSONObject JS = null;
        try {
            JS = new JSONObject(json);// json格式的字符串转换成json对象
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_RESULT_URL, JS, GET_PAY_RESULT, new VolleyNetworkHelper.PostResponseCallBack() {

            @Override
            public void SuccResponse(String result) {
                // RespCode is read before RespMsg, so a body with RespCode but no RespMsg throws
                // after respCode is set; the catch then clears respCode, and the call is reported
                // as FAIL.
                String respCode = "";
                String respMsg = "";
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    respCode = jsonObject.getString("RespCode");
                    respMsg = jsonObject.getString("RespMsg");
                } catch (Exception e) {
                    respCode = "";
                }
                // Any code other than "0000", including an empty one, is a failure; an empty
                // message is replaced so the callback never gets blank text.
                if (StringUtils.isEmpty(respCode) || !respCode.equals(SCC)) {
                    if (StringUtils.isEmpty(respMsg)) {
                        respMsg = GET_PAY_RESULT + context.getString(R.string.data_exception);
                    }
                    getPayresultCallBack.result(FAIL, respMsg, null);
                } else {
                    getPayresultCallBack.result(SCC, respMsg, null);
                }
            }

            @Override
            public void ErrorResponse(String code, String msg) {
                // A server error code of "2222" maps to REQUEST; every other server error maps to
                // FAIL with the server's message.
                if (code.equals(RCARD_WRITE_FAIL)) {
                    getPayresultCallBack.result(REQUEST, msg, null);//返回处理样式差别
                } else {
                    getPayresultCallBack.result(FAIL, msg, null);
                }
            }

            @Override
            public void NetErrorResponse() {
                // No toast here, unlike payresult; the caller gets NET_ERR_FAIL and decides how to
                // show it.
                getPayresultCallBack.result(NET_ERR_FAIL, context.getString(R.string.net_err), null);
            }

            @Override
            public void LogoutResponse() {
            }
        }, true);
    }


    /**
     * 支付结果查询，成功后继续写卡充值或送票
     *
     * @param serviceType
     * @param serviceId
     * @param tag
     * @param aid
     * @param userID
     * @param account
     * @param token
     * @param centerSeq
     * @param orderId
     * @param payment
     * @param useType         1 充值写卡 2 送票
     * @param recvAcc
     * @param rechargeMoney
     * @param failCount
     * @param payResultCallBack
     */
    public void payresult(final Context context, int serviceType, final String serviceId, final Tag tag, final String aid, final String cardNo,
                          final String userID, final String account, final String token, String centerSeq, final String orderId,
                          final String payment, final String useType, final String recvAcc, String rechargeMoney, int failCount, final String paymentOrderId, final PayResultCallBack payResultCallBack) {
        // Sends the same query body as getPayresult; a paid result then continues into the card or
        // gift step instead of returning.
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", userID);
        params.put("Account", account);
        params.put("Token", token);
        params.put("CenterSeq", centerSeq);
        params.put("OrderId", orderId);
        params.put("Payment", payment);
        params.put("ToThirdPay", "0");
        params.put("QueryWriteResult", "");
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String json = gson.toJson(params);
        JSONObject JS = null;
        try {
            JS = new JSONObject(json);// json格式的字符串转换成json对象
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_RESULT_URL, JS, GET_PAY_RESULT, new VolleyNetworkHelper.PostResponseCallBack() {

            @Override
            public void SuccResponse(String result) {
                String respCode = "";
                String respMsg = "";
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    respCode = jsonObject.getString("RespCode");
                    respMsg = jsonObject.getString("RespMsg");
                } catch (Exception e) {
                    respCode = "";
                }
                // Same parsing rules as getPayresult: a missing key or a code other than SCC ends
                // the flow with FAIL and no card access.
                if (StringUtils.isEmpty(respCode) || !respCode.equals(SCC)) {
                    if (StringUtils.isEmpty(respMsg)) {
                        respMsg = context.getString(R.string.data_exception);
                    }
                    payResultCallBack.result(FAIL, respMsg, null);
                } else {
                    // A gift needs no card initialisation: buyConfirmation gets an empty init
                    // reply and cardNo as the serial id.
                    if (useType.equals(TOW)) {
                        // ParValue must be set before the next step, because buyConfirmation and
                        // both initialisation tasks read the static field rather than a parameter.
                        ParValue = rechargeMoney;
                        buyConfirmation(context, serviceType, serviceId, tag, aid, cardNo, userID, account, token, centerSeq, orderId, payment, useType, recvAcc, "", failCount, cardNo, payResultCallBack);
                    } else {
                        ParValue = rechargeMoney;
                        // This one service id skips card initialisation and goes to messRecharge;
                        // the return prevents initRechargeTask from also running.
                        if (serviceId.equals("67371001")) {
                            // 绑卡充值
                            messRecharge(context, userID, account, token, centerSeq, orderId, paymentOrderId, cardNo, account, payResultCallBack);
                            return;
                        }
                        initRechargeTask(context, serviceType, serviceId, tag, aid, cardNo, userID, account, token, centerSeq, orderId, payment, useType, recvAcc, failCount, payResultCallBack);
                    }
                }
            }

            @Override
            public void ErrorResponse(String code, String msg) {
                // Shows the server message, then maps code "2222" to REQUEST and anything else to
                // FAIL, as in getPayresult.
                ToastUtils.showToast(context, msg + "", 1);
                if (code.equals(RCARD_WRITE_FAIL)) {
                    payResultCallBack.result(REQUEST, msg, null);//返回处理样式差别
                } else {
                    payResultCallBack.result(FAIL, msg, null);
                }
            }


            @Override
            public void NetErrorResponse() {
                ToastUtils.showToast(context, context.getString(R.string.net_err), 1);
                // On a network failure the flow stops before any card step, so nothing was written
                // and nothing needs completing.
                payResultCallBack.result(FAIL, context.getString(R.string.net_err), null);
            }

            @Override
            public void LogoutResponse() {
            }
        }, true);
    }

    /**
     * 绑卡充值
     *
     * @param context
     * @param userID
     * @param account
     * @param token
     * @param centerSeq
     * @param orderId
     * @param paymentOrderId
     * @param vcardNo
     * @param accId
     * @param payResultCallBack
     */
    private void messRecharge(final Context context, final String userID, final String account, final String token, final String centerSeq, final String orderId,
                              final String paymentOrderId, String vcardNo, final String accId, final PayResultCallBack payResultCallBack) {
        // Form-style string parameters posted with doPostResultString; the caller passes account
        // as both accId and the account credential.
        Map<String, String> params = new HashMap<String, String>();
        params.put("paymentOrderId", paymentOrderId);
        params.put("vcardNo", vcardNo);
        params.put("accId", accId);

        VolleyNetworkHelper.doPostResultString(context, ServiceUrlConstant.SERVICE_MESS_RECHARGE_DETAIL, params, "正在充值..", new VolleyNetworkHelper.PostResponseCallBack() {
            @Override
            public void SuccResponse(String res) {
                // Reads the integer "ye" from the reply; if the body or key is missing, ye stays
                // 0, and that 0 is still saved to preferences.
                int ye = 0;
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    ye = jsonObject.getInt("ye");
                } catch (Exception e) {
                }
                SharePersistent.savePerference(context, "ye", ye);

                // A successful server load is reported through payCompletion with the success
                // code, message and OrderState "0".
                String code = SCC;
                String msg = BUY_SCC;
                String orderState = BUY_SCC_CODE;
                payCompletion(context, SAVE_BUY_DATA, false, true, userID, account, token, centerSeq, orderId, code, msg, orderState, tradeno, creditCardNumber, sstimes, taccode, payResultCallBack);
            }

            @Override
            public void ErrorResponse(String code, String msg) {
                // On a server error the stored "ye" is reset to 0, and the order is completed as
                // failed with the refund text.
                SharePersistent.savePerference(context, "ye", 0);

                String code1 = FAIL;
                String msg1 = WRITE_CARD_FALIL + AUTO_REFUND_MSG;
                String orderState = BUY_FAIL_CODE;

                payCompletion(context, SAVE_BUY_DATA, false, true, userID, account, token, centerSeq, orderId, code1, msg1, orderState, tradeno, creditCardNumber, sstimes, taccode, payResultCallBack);
            }

            @Override
            public void NetErrorResponse() {

                // A network failure does not call payCompletion; the callback gets FAIL directly.
                payResultCallBack.result(FAIL, context.getString(R.string.net_err), null);
            }

            @Override
            public void LogoutResponse() {

            }
        }, true);


    }

    /**
     * Records the card number for later completion calls, then picks the tag path or the SIM path.
     */
    private void initRechargeTask(Context context, int serviceType, final String serviceId, Tag tag, final String aid, String cardNo,
                                  final String userID, final String account, final String token, String centerSeq, String orderId,
                                  final String payment, final String useType, final String recvAcc, int failCount, final PayResultCallBack rechargeCallBack) {
        creditCardNumber = cardNo;
        // Service type 3 needs the NFC tag; a null tag returns RCARD_WRITE_FAIL so the caller can
        // ask the user to present the card and retry.
        if (serviceType == 3) {
            if (tag == null) {
                rechargeCallBack.result(RCARD_WRITE_FAIL, "卡片不在感应区域", null);
            } else {
                rCardRechargeTask(context, serviceType, serviceId, tag, aid, cardNo, userID, account, token,
                        centerSeq, orderId, payment, useType, recvAcc, failCount, rechargeCallBack);
            }
        } else {
            // Any other service type goes through the SIM applet; note that its argument order
            // puts the callback before failCount.
            simCardRechargeTask(context, serviceType, serviceId, tag, aid, cardNo, userID, account, token,
                    centerSeq, orderId, payment, useType, recvAcc, rechargeCallBack, failCount);
        }
    }

    private void rCardRechargeTask(final Context context, final int serviceType, final String serviceId, final Tag tag, final String aid, final String cardNo,
                                   final String userID, final String account, final String token, final String centerSeq, final String orderId,
                                   final String payment, final String useType, final String recvAcc, final int failCount,
                                   final PayResultCallBack rechargeCallBack) {
        // The card I/O in doInBackground runs on a worker thread, while the dialog calls in
        // onPreExecute and onPostExecute run on the UI thread.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showDialog(context, GET_MSG_MSG);
            }

            @Override
            protected String doInBackground(Void... params) {

                try {
                    // A reply shorter than two characters, or any exception from the reader, falls
                    // into the catch, which uses the whole-card type "99".
                    String cardserial = GACpuCardReader.getInstance().sendApduCommand(tag,
                            serviceId, aid, GET_0005_FILE_NO);
                    System.out.println("cardserial---卡主--->" + cardserial);
                    mainCardtype = cardserial.substring(0, 2);
                } catch (Exception e) {
                    try {
                        mainCardtype = WHOLE_CARD_MAIN_CARD_TYPE;
                    } catch (Exception e1) {

                        return "";
                    }

                }
                //ParValue  已经改为充值金额
                try {
                    // The decimal amount in ParValue is converted by StringEncode.hex10To16String
                    // and left-padded with zeros to eight characters; for example, a
                    // four-character result gets four leading zeros. A non-numeric ParValue throws
                    // and the task returns "".
                    int mo = Integer.parseInt(ParValue);
                    String money = StringEncode.hex10To16String(mo);
                    int chargeLenght = money.length();
                    if (chargeLenght < 8) {
                        for (int i = 0; i < 8 - chargeLenght; i++) {
                            money = "0" + money;
                        }
                    }
                    // The initialisation command is the fixed prefix, the eight-character amount
                    // and the fixed suffix; buyConfirmation later slices its reply by fixed
                    // offsets.
                    String apdu = "805000020B01" + money + "000100000001";
                    String s = GACpuCardWriter.getInstance().initRecharge(aid, apdu, tag);
                    System.out.println("IC卡初始化返回数据---->" + s);
                    // Only a non-empty reply counts as success; an empty or null reply, or any
                    // exception, ends in "" for onPostExecute.
                    if (!StringUtils.isEmptyNull(s)) {
                        return s;
                    }
                } catch (Exception e) {
                    return "";
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                dismissDialog();
                // An empty result means initialisation failed. With failCount 0 or 1 the caller
                // gets RCARD_WRITE_FAIL and can retry; from 2 upward the order is completed as
                // failed with RCARD_DISACCORD and the refund text.
                if (result.equals("")) {
                    //初始化失败，未超过次数则返回重试
                    if (failCount < 2) {
                        rechargeCallBack.result(RCARD_WRITE_FAIL, "卡片充值初始化返回数据异常", null);
                    } else {
                        //退款流程
                        payCompletion(context, SAVE_BUY_DATA, false, true, userID, account, token, centerSeq, orderId,
                                RCARD_DISACCORD, INIT_CARD_FALIL + AUTO_REFUND_MSG, BUY_FAIL_CODE, tradeno, creditCardNumber, sstimes, taccode, rechargeCallBack);
                    }
                } else {
                    //初始化卡片成功
                    String cardserialId = "";
                    // The tag's UID bytes, hex-encoded, become cardserialId; any failure leaves it
                    // "".
                    try {
                        byte[] tagId = tag.getId();
                        cardserialId = HexCodec.hexEncode(tagId);
                        if (StringUtils.isEmpty(cardserialId)) {
                            cardserialId = "";
                        }
                    } catch (Exception e) {
                    }
                    // The raw initialisation reply is passed on so buyConfirmation can cut out
                    // balance, serial, random and MAC1.
                    buyConfirmation(context, serviceType, serviceId, tag, aid, cardNo, userID, account, token,
                            centerSeq, orderId, payment, useType, recvAcc, result, failCount, cardserialId, rechargeCallBack);
                }

            }
        };
        task.execute();
    }

    private void simCardRechargeTask(final Context context, final int serviceType, final String serviceId, final Tag tag, final String aid, final String cardNo,
                                     final String userID, final String account, final String token, final String centerSeq, final String orderId,
                                     final String payment, final String useType, final String recvAcc, final PayResultCallBack rechargeCallBack, final int failCount) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showDialog(context, GET_MSG_MSG);
            }

            @Override
            protected String doInBackground(Void... params) {
                // Reads the card number from the SIM applet; an IOException, an empty read or a
                // number different from cardNo all return "" and stop the recharge.
                String cardNO = "";
                try {
                    cardNO = SIMCardUtil.getInstance().sendApduCommand(aid, "00b0950c08");
                } catch (IOException e) {
                }
                if (!StringUtils.isEmpty(cardNO)) {
                    if (cardNO.equals(cardNo)) {
                        MyLog.print("虚拟卡充值---开始---cardNO--->" + cardNO);
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }

                // The SIM path takes no card type from the card and uses the virtual type instead.
                mainCardtype = VIRTUAL_CARD_MAIN_CARD_TYPE;
                MyLog.print("虚拟卡卡主类型-------" + mainCardtype);

                //ParValue  已经改为充值金额
                try {
                    int mo = Integer.parseInt(ParValue);
                    String money = StringEncode.hex10To16String(mo);
                    int chargeLenght = money.length();
                    if (chargeLenght < 8) {
                        for (int i = 0; i < 8 - chargeLenght; i++) {
                            money = "0" + money;
                        }
                    }
                    String apdu = "805000020B01" + money + "000100000001";
                    // A null result throws in equals inside the try, and the catch turns it into
                    // "", the same as an empty reply.
                    String result = SIMCardUtil.getInstance().getInitrecharge(aid, apdu);
                    System.out.println("AID:" + aid + "////apdu:" + apdu + "///result:" + result);
                    if (!result.equals("")) { //卡片初始化正常
                        return result;
                    } else {
                        return "";
                    }
                } catch (Exception e) {
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                dismissDialog();
                // Unlike the tag path, the SIM path has no retry: a failed initialisation goes
                // straight to completion as failed with the refund text.
                if (result.equals("")) {
                    payCompletion(context, SAVE_BUY_DATA, false, true, userID, account, token, centerSeq, orderId,
                            FAIL, INIT_CARD_FALIL + AUTO_REFUND_MSG, BUY_FAIL_CODE, tradeno, creditCardNumber, sstimes, taccode, rechargeCallBack);
                } else {
                    // On the SIM path the card number itself is passed as cardserialId.
                    buyConfirmation(context, serviceType, serviceId, tag, aid, cardNo, userID, account, token,
                            centerSeq, orderId, payment, useType, recvAcc, result, failCount, cardNo, rechargeCallBack);
                }

            }
        };
        task.execute();
    }

    /**
     * 支付确认接口
     */
    public void buyConfirmation(final Context context, final int service_type, final String service_id,
                                final Tag tag, final String AID, final String cardNo, final String UserID, final String Account, final String Token,
                                final String CenterSeq, final String OrderId, final String Payment, final String UseType,
                                final String RecvAcc, final String rechargeIninRes, final int failCount, final String cardserialId, final PayResultCallBack rechargeCallBack) {
        // Builds the confirm request; for recharges the server answers with the data needed to
        // write the card.
        GetServiceRequest mSGetServiceRequest = new GetServiceRequest();
        //补零
        int chargeLenght = ParValue.length();
        String va = ParValue;
        if (chargeLenght < 8) {
            for (int i = 0; i < 8 - chargeLenght; i++) {
                va = "0" + va;
            }
        }
        // For a recharge, the initialisation reply is cut at fixed offsets: 8 characters of
        // balance, 4 of serial, 2 of key version, 2 of algorithm, 8 of random and 8 of MAC1. The
        // reply must hold at least 32 characters or substring throws.
        if (UseType.equals(ONE)) {
            String CardBalance = rechargeIninRes.substring(0, 8); // 卡当前余额
            String TransSerialNumber = rechargeIninRes.substring(8, 12);// 卡片交易序号
            String KeyVer = rechargeIninRes.substring(12, 14); // 密钥索引号
            String AlgIdentify = rechargeIninRes.substring(14, 16); // 算法标识
            String CardRandom = rechargeIninRes.substring(16, 24); // 随机数
            String MAC1 = rechargeIninRes.substring(24, 32); // MAC1
            mSGetServiceRequest.CardId = cardNo;// IC卡写卡必填
            mSGetServiceRequest.CardBalance = CardBalance;
            mSGetServiceRequest.TransSerialNumber = TransSerialNumber;// 卡片交易序号
            mSGetServiceRequest.KeyVer = KeyVer;
            mSGetServiceRequest.AlgIdentify = AlgIdentify;
            mSGetServiceRequest.CardRandom = CardRandom;
            mSGetServiceRequest.MAC1 = MAC1;
            // The serial is kept on the instance so rechargeTask can derive sstimes after the
            // write.
            transSerialNumberNo = TransSerialNumber;
        } else {
            // A gift sends only the receiving account and no card fields.
            mSGetServiceRequest.RecvAcc = RecvAcc;
        }
        mSGetServiceRequest.UserID = UserID;
        mSGetServiceRequest.Account = Account;
        mSGetServiceRequest.Token = Token;
        mSGetServiceRequest.CenterSeq = CenterSeq;
        mSGetServiceRequest.OrderId = OrderId;
        mSGetServiceRequest.Payment = Payment;
        mSGetServiceRequest.UseType = UseType;
        mSGetServiceRequest.ReloadAmt = va;//购买实际金额

        // The request bean goes through Gson and is parsed back into a JSONObject for the post; a
        // parse failure leaves JS null.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String json = gson.toJson(mSGetServiceRequest);
        JSONObject JS = null;
        try {
            JS = new JSONObject(json);// json格式的字符串转换成json对象
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_CONFIRM_URL, JS, BUY_MSG, new VolleyNetworkHelper.PostResponseCallBack() {

            @Override
            public void SuccResponse(String result) {
                MyLog.print("广安虚拟卡实体卡充值获取充值mac接口返回---" + result);
                //UseType==1 写卡充值
                if (UseType.equals(ONE)) {
                    String Mac2 = "";
                    String TransTime = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Mac2 = jsonObject.getString("MAC2");
                        TransTime = jsonObject.getString("TransTime");
                    } catch (Exception e) {
                    }
                    if (StringUtils.isEmpty(Mac2) || StringUtils.isEmpty(TransTime)) {
                        ToastUtils.showToast(context, context.getString(R.string.data_exception), 1);
                        if (failCount < 2) {
                            rechargeCallBack.result(RCARD_WRITE_FAIL, "服务器返回MAC2为空值", null);//返回处理样式差别
                        } else {
                            payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token,
                                    CenterSeq, OrderId, FAIL, GET_WRITE_DATA_FALIL + AUTO_REFUND_MSG, BUY_FAIL_CODE, tradeno, creditCardNumber, sstimes, taccode, rechargeCallBack);
                        }
                    } else {
                        // The write command is the fixed prefix, then TransTime, then MAC2; the
                        // server's TransTime is also kept in the static buyTime.
                        Mac2 = "805200000B" + TransTime + Mac2;//Mac2写卡数据
                        buyTime = TransTime;
                        rechargeTask(context, service_type, service_id, tag, AID, UserID, Account, Token, CenterSeq, OrderId, Mac2, rechargeCallBack, failCount);
                    }
                } else {
                    // RTNMSG is read before TransTime, so a missing TransTime throws after RTNMSG
                    // is set; the catch clears it, and the default gift text is used.
                    String RTNMSG = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        RTNMSG = jsonObject.getString("RTNMSG");
                        buyTime = jsonObject.getString("TransTime");
                    } catch (Exception e) {
                        RTNMSG = "";
                    }
                    if (RTNMSG == null || RTNMSG.equals("")) {
                        RTNMSG = COMPLIMENTARY_SCC;
                    }
                    rechargeCallBack.result(SCC, RTNMSG, null);
                }
            }

            @Override
            public void ErrorResponse(String code, String msg) {
                ToastUtils.showToast(context, msg + "", 1);
                // For a recharge a server error completes the order as failed with the refund
                // text; for a gift the callback gets FAIL directly.
                if (UseType.equals(ONE)) {
                    payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token,
                            CenterSeq, OrderId, FAIL, GET_WRITE_DATA_FALIL + AUTO_REFUND_MSG, BUY_FAIL_CODE, tradeno, creditCardNumber, sstimes, taccode, rechargeCallBack);
                } else {
                    rechargeCallBack.result(FAIL, msg + "", null);
                }
            }

            @Override
            public void NetErrorResponse() {
                ToastUtils.showToast(context, context.getString(R.string.net_err), 1);
                if (UseType.equals(ONE)) {
                    payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token,
                            CenterSeq, OrderId, FAIL, GET_WRITE_DATA_FALIL + AUTO_REFUND_MSG, BUY_FAIL_CODE, tradeno, creditCardNumber, sstimes, taccode, rechargeCallBack);
                } else {
                    // A gift that hits a network error is stored locally through
                    // UploadGiveTicketResultDao before FAIL is reported.
                    saveUploadGiveTicketResult(context, service_type, service_id, AID, cardNo, UserID, Account,
                            Token, CenterSeq, OrderId, Payment, RecvAcc);
                    rechargeCallBack.result(FAIL, context.getString(R.string.net_err), null);
                }
            }

            @Override
            public void LogoutResponse() {
            }
        }, true);
    }

    /**
     * 写卡
     */
    private void rechargeTask(final Context context, final int serviceType, final String service_id,
                              final Tag tag, final String AID, final String UserID, final String Account,
                              final String Token, final String CenterSeq, final String OrderId, final String apdu,
                              final PayResultCallBack rechargeCallBack, final int failCount) {
        // Sends the write command to the card; onPostExecute turns the card's reply into a
        // completion call or, on the tag path, a retry code.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (serviceType == 3) {
                    showDialog(context, WRITE_RCARD_MSG);
                } else {
                    showDialog(context, WRITE_CARD_MSG);
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                String s = "";
                try {
                    // Tag cards are written through GACpuCardWriter, all other types through the
                    // SIM applet; any exception makes the result FAIL.
                    if (serviceType == 3) {
                        s = GACpuCardWriter.getInstance().Recharge(AID, apdu, tag);
                    } else {
                        s = SIMCardUtil.getInstance().recharge(apdu);
                    }
                } catch (Exception e) {
                    s = FAIL;
                }
                return s;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The SIM channel is closed after every SIM write attempt, whether it succeeded or
                // not.
                if (serviceType != 3) {
                    SIMCardUtil.getInstance().closeChannel();
                }
                if (result != null && result.equals(SIMCardUtil.FAIL)) {

                }
                // The terminal trade count of this load: the card's online serial plus one.
                sstimes = "" + (Integer.parseInt(getRechargeOver()) + 1);
                dismissDialog();
                String code = SCC;
                String msg = BUY_SCC;
                String orderState = BUY_SCC_CODE;

                // A null reply or one equal to SIMCardUtil.FAIL is a failed write. The tag path
                // records operation state 3 and allows a retry while failCount is below 2; the SIM
                // path completes as failed at once.
                if (result == null || result.equals(SIMCardUtil.FAIL)) {
                    code = FAIL;
                    msg = WRITE_CARD_FALIL + AUTO_REFUND_MSG;
                    orderState = BUY_FAIL_CODE;
                    if (serviceType == 3) {
                        CardOperationResultManager.getInstance().saveCardOperationState(context, service_id, 3, "");
                        if (failCount < 2) {
                            rechargeCallBack.result(RCARD_WRITE_FAIL, WRITE_CARD_FAIL_MSG, null);//返回处理样式差别
                        } else {
                            payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token,
                                    CenterSeq, OrderId, code, msg, orderState, tradeno, creditCardNumber, sstimes, taccode, rechargeCallBack);
                        }
                    } else {
                        payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token,
                                CenterSeq, OrderId, code, msg, orderState, tradeno, creditCardNumber, sstimes, taccode, rechargeCallBack);
                    }
                } else {
                    // On success the card's reply becomes taccode, the tag path records operation
                    // state 4, and the order is completed with OrderState "0".
                    taccode = result;
                    if (serviceType == 3) {
                        CardOperationResultManager.getInstance().saveCardOperationState(context, service_id, 4, "");
                    }
                    payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token, CenterSeq, OrderId, code, msg, orderState, tradeno, creditCardNumber, sstimes, taccode, rechargeCallBack);
                }
            }
        };
        task.execute();
    }

    /**
     * Converts the stored serial with hex16To10String and falls back to the raw serial if that
     * throws. rechargeTask passes the result to Integer.parseInt, so a value that is not decimal
     * digits makes that call throw.
     */
    private String getRechargeOver() {
        String result = "";
        try {
            result = StringEncode.hex16To10String(transSerialNumberNo);
        } catch (Exception e1) {
            result = transSerialNumberNo;
        }
        return result;
    }

    /**
     * Reports the final order state to the server. The tradeno, creditCardNumber, sstimes and
     * taccode parameters are not put in the request; they are used only for the local record saved
     * when the network fails.
     */
    public void payCompletion(final Context context, String dialogMsg, boolean isGetResMsg, boolean isShow,
                              final String UserID, String Account, String Token, String CenterSeq, final String OrderId,
                              final String code, final String msg, String OrderState, String tradeno, String creditCardNumber, String sstimes, String taccode, final PayResultCallBack payResultCallBack) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("UserID", UserID);
        params.put("Account", Account);
        params.put("Token", Token);
        params.put("RqstType", "2");
        params.put("CenterSeq", CenterSeq);
        params.put("OrderId", OrderId);
        params.put("OrderState", OrderState);
        params.put("RequestSource", "0000");
        params.put("User_number", "");
        params.put("Balance", "");
        params.put("Ph_card_no", "");
        params.put("Posseq", "");
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String json = gson.toJson(params);
        JSONObject JS = null;
        try {
            JS = new JSONObject(json);// json格式的字符串转换成json对象
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With isShow false the dialog message is blanked; every call in this class passes true.
        if (!isShow) {
            dialogMsg = "";
        }

        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_COMPLETION_URL, JS, dialogMsg, new VolleyNetworkHelper.PostResponseCallBack() {
            @Override
            public void SuccResponse(String result) {
                // The stored abnormal-transaction entry is cleared in the success, error and
                // network branches alike.
                SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
                //功能完成后，有数据插入或者改变，则清理一下
                String RTNMSG = msg;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    RTNMSG = jsonObject.getString("RTNMSG");
                } catch (Exception e) {
                }
                payResultCallBack.result(code, RTNMSG, OrderId);
            }

            @Override
            public void ErrorResponse(String code1, String msg1) {
                ToastUtils.showToast(context, msg1 + "", 1);
                SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
                // On a server error the caller's code is kept but paired with the server's message
                // and no order id.
                payResultCallBack.result(code, msg1, null);
            }

            @Override
            public void NetErrorResponse() {
                ToastUtils.showToast(context, context.getString(R.string.net_err), 1);
                SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
                //保存到本地，稍后上传
                saveUploadBuyResult(context, UserID, Account, Token, CenterSeq, OrderId, OrderState, tradeno, creditCardNumber, sstimes, taccode);
                payResultCallBack.result(code, context.getString(R.string.net_err), null);
            }

            @Override
            public void LogoutResponse() {
            }
        }, true);

    }

    /**
     * Copies the completion fields into an UploadBuyResult and adds it to the local store through
     * UploadBuyResultDao.
     */
    public void saveUploadBuyResult(Context context, String userId, String account, String token, String centerSeq, String orderId, String orderState,
                                    String tradeno, String creditCardNumber, String sstimes, String taccode) {
        UploadBuyResult uploadBuyResult = new UploadBuyResult();

        uploadBuyResult.setUserID(userId);
        uploadBuyResult.setAccount(account);
        uploadBuyResult.setToken(token);
        uploadBuyResult.setCenterSeq(centerSeq);
        uploadBuyResult.setOrderId(orderId);
        uploadBuyResult.setOrderState(orderState);
        uploadBuyResult.setTradeno(tradeno);
        uploadBuyResult.setCreditCardNumber(creditCardNumber);
        uploadBuyResult.setSstimes(sstimes);
        uploadBuyResult.setTaccode(taccode);

        UploadBuyResultDao.getInstance(context).addOneData(uploadBuyResult);
    }

    /**
     * 保存送票上传中间数据
     *
     * @param context
     */
    public void saveUploadGiveTicketResult(Context context, int service_type, String service_id,
                                           String aid, String cardNo, String userId, String account, String token, String CenterSeq, String OrderId, String Payment, String RecvAcc) {
        // Stores everything a later gift confirmation would need, including service type, AID and
        // card number, through UploadGiveTicketResultDao.
        UploadGiveTicketResult uploadGiveTicketResult = new UploadGiveTicketResult();
        uploadGiveTicketResult.setUserID(userId);
        uploadGiveTicketResult.setAccount(account);
        uploadGiveTicketResult.setToken(token);
        uploadGiveTicketResult.setCenterSeq(CenterSeq);
        uploadGiveTicketResult.setOrderId(OrderId);
        uploadGiveTicketResult.setPayment(Payment);
        uploadGiveTicketResult.setRecvAcc(RecvAcc);

        uploadGiveTicketResult.setService_type(service_type);
        uploadGiveTicketResult.setAid(aid);
        uploadGiveTicketResult.setCardNo(cardNo);
        uploadGiveTicketResult.setService_id(service_id);

        UploadGiveTicketResultDao.getInstance(context).addOneData(uploadGiveTicketResult);

    }

    /**
     * Replaces the tracked handle, so a second showDialog before dismissDialog leaves the first
     * dialog untracked.
     */
    private void showDialog(Context context, String message) {
        m_customProgrssDialog = ProgressDialogUtils.showCustomProgrssDialog(context, message, true);
    }

    /**
     * Hides whichever dialog showDialog opened last.
     */
    private void dismissDialog() {
        ProgressDialogUtils.hideCustomProgressDialog(m_customProgrssDialog);
    }
}
