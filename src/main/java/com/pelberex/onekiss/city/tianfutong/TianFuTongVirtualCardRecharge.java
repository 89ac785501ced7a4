/*
 * Runs an online top-up of a transit card as a chain of asynchronous POST requests and one card
 * write, and reports every step through callbacks instead of return values. One shared instance
 * submits the order and requests and polls the payment. Its recharge method then checks the card
 * number, blacklist and limit, fetches reload data, hands that data to TianFuTongCardUtils to
 * write the card, and reports the resulting order state to the completion endpoint. Each request
 * builds a string map, converts it to a JSONObject and passes it to
 * VolleyNetworkHelper.doPostResultJson with a waiting text; the response hooks map server success,
 * server error and network error onto the SCC, FAIL and NET_ERR_FAIL codes. When a completion
 * report fails, the order is stored through UploadBuyResultDao so that uploadBuyResult can resend
 * it later and delete the stored rows.
 */
package com.pelberex.onekiss.city.tianfutong;

import android.content.Context;
import android.nfc.Tag;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.common.uitl.StringUtils;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.bean.PayRequestResponse;
import com.pelberex.onekiss.bean.SubmitOrderResponse;
import com.pelberex.onekiss.bean.TianFuTong;
import com.pelberex.onekiss.bean.UploadBuyResult;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.dao.UploadBuyResultDao;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.order.callback.PayRequestCallBack;
import com.pelberex.onekiss.order.callback.PayResultCallBack;
import com.pelberex.onekiss.order.callback.SubmitOrderCallBack;
import com.pelberex.onekiss.util.GsonTools;
import com.pelberex.onekiss.util.IpUtil;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.pelberex.onekiss.util.ToastUtils;
import com.pelberex.onekiss.view.custom.SFProgrssDialog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 虚拟卡充值业务流程类
 */
public class TianFuTongVirtualCardRecharge {

    /**
     * Passed as the fallback message when uploadBuyResult resends stored completion reports; the
     * server's RTNMSG replaces it whenever the response parses.
     */
    public static String BUY_SCC = "购票成功";
    /**
     * Result codes handed to callbacks: SCC for success, FAIL for server, parse or local check
     * failures, and NET_ERR_FAIL, which the query methods use to keep network failures apart from
     * FAIL.
     */
    public static final String FAIL = "1111";
    public static final String SCC = "0000";
    public static String NET_ERR_FAIL = "-1";
    public static String RECHARGE_SCC = "充值成功";
    public static String RECHARGE_FAIL = "充值失败";
    public static String SAVE_DATA = "保存数据,请稍后...";
    public static String REFUND_REQUEST = "申请退款中,请稍后...";
    private static String RECHARGE_INT = "正在充值,请稍后...";
    private static String REQUEST_MSG = "支付请求中，请稍候...";
    private static String GET_INFO = "正在获取信息,请稍后...";
    /**
     * Sent as OrderState in the completion report: recharge uses "0" when the card write succeeded
     * and "1" on every failure path.
     */
    public static String RECHARGE_SCC_CODE = "0";
    public static String RECHARGE_FAIL_CODE = "1";
    public static String RCARD_WRITE_FAIL = "2222";
    public static String RCARD_DISACCORD = "3333";
    /**
     * Static, and replaced on each instance() call and by the methods that assign this.context, so
     * handlers that use context instead of their own parameter read whichever Context was set
     * last.
     */
    private static Context context;
    private static String GET_PAY_RESULT = "正在获取支付结果，请稍候...";
    private static String GET_CARD_INFO = "正在获取卡片信息，请稍候...";
    private static TianFuTongVirtualCardRecharge tianFuTongRechargeManager;
    /**
     * Callback of the pending payCompletion call; it is set before the request is sent and read by
     * returnResult when the response arrives.
     */
    private CallBack callBackRes;
    private SFProgrssDialog sFProgrssDialog;
    private static String BUBMIT_MSG = "正在提交订单，请稍候...";
    private static String SUBMIT_ORDER_SCC_MSG = "提交订单成功";
    public static String TerminalNo = "000000000000";
    /**
     * Records that uploadBuyResult is resending, keyed by order id, so that the per-record
     * callback can look up the stored row from the order id it receives; the map is static, shared
     * by all callers and cleared at the start of each run.
     */
    private static Map<String, UploadBuyResult> map = new HashMap<String, UploadBuyResult>();

    /**
     * Private, so instance() is the only way to obtain the object.
     */
    private TianFuTongVirtualCardRecharge() {

    }

    /**
     * synchronized:保证在multi-threaded running（多线程运行）过程中确保只有一个线程介入于该函数。
     *
     * @param ct
     * @return
     */
    public static synchronized TianFuTongVirtualCardRecharge instance(Context ct) {
        // Created lazily, once, under the class lock; the instance holds per-call state such as
        // callBackRes, and every caller shares it.
        if (tianFuTongRechargeManager == null) {
            tianFuTongRechargeManager = new TianFuTongVirtualCardRecharge();
        }
        // The Context is refreshed on every call, even when the instance already exists.
        context = ct;
        return tianFuTongRechargeManager;
    }

    /**
     * 提交订单
     *
     * @param context
     * @param submitOrderCallBack
     */
    public void submitOrder(final Context context, JSONObject JS, final SubmitOrderCallBack submitOrderCallBack) {
        // Posts the caller-built JSON unchanged; only the response is checked here.
        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.SUBMIT_ORDER_URL, JS, BUBMIT_MSG,
                new VolleyNetworkHelper.PostResponseCallBack() {

                    @Override
                    public void SuccResponse(String result) {
                        SubmitOrderResponse response = GsonTools.getData(result, SubmitOrderResponse.class);
                        // An order counts as submitted only when the parsed response has non-empty
                        // OrderId, OrderTime and CenterSeq; otherwise the caller gets FAIL with a
                        // null response, after a long toast.
                        if (response == null || StringUtils.isEmpty(response.OrderId)
                                || StringUtils.isEmpty(response.OrderTime)
                                || StringUtils.isEmpty(response.CenterSeq)) {
                            ToastUtils.showToast(context, context.getString(R.string.data_exception), Toast.LENGTH_LONG);
                            submitOrderCallBack.result(FAIL, context.getString(R.string.data_exception), null);
                        } else {
                            submitOrderCallBack.result(SCC, SUBMIT_ORDER_SCC_MSG, response);
                        }

                    }

                    @Override
                    public void ErrorResponse(String code, String msg) {
                        // msg + "" turns a null message into the text "null" instead of passing
                        // null on.
                        ToastUtils.showToast(context, msg + "", Toast.LENGTH_LONG);
                        submitOrderCallBack.result(FAIL, msg + "", null);
                    }

                    @Override
                    public void NetErrorResponse() {
                        ToastUtils.showToast(context, context.getString(R.string.net_err), Toast.LENGTH_LONG);
                        submitOrderCallBack.result(FAIL, context.getString(R.string.net_err), null);
                    }

                    // A logout response invokes no callback, so the caller gets no result at all
                    // in that case.
                    @Override
                    public void LogoutResponse() {

                    }
                }, true);
    }

    /**
     * 发起支付请求
     *
     * @param context
     * @param applyPayCallBack
     */
    public void payRequest(final Context context, String UserID, String Account, String Token, String ServiceId,
                           String CenterSeq, String OrderId, int CouponId, String PayAmount, String Payment, String simNo,
                           final PayRequestCallBack applyPayCallBack) {

        // Keys are the field names the server receives; the map is serialized with Gson and parsed
        // back into a JSONObject, which is the type the post helper takes.
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", UserID);
        params.put("Account", Account);
        params.put("Token", Token);
        params.put("ServiceId", ServiceId);
        params.put("CenterSeq", CenterSeq);
        params.put("OrderId", OrderId);
        // -1 means no coupon; in that case CouponId is left out of the request entirely.
        if (CouponId != -1) {
            params.put("CouponId", CouponId + "");
        }
        // 金额左补零至8位
        int size = PayAmount.length();
        // Example: "100" has size 3, so five zeros are prepended and "00000100" is sent; an amount
        // of 8 or more characters is sent unchanged, because 8 - size is then zero or negative.
        for (int i = 0; i < 8 - size; i++) {
            PayAmount = "0" + PayAmount;
        }
        params.put("PayAmount", PayAmount + "");
        params.put("Payment", Payment);
        // The local IP address from IpUtil is sent as SpbillCreateIp, and ToThirdReload always
        // goes out as an empty string.
        params.put("SpbillCreateIp", IpUtil.getLocalIpAddressWithWifi(context));
        params.put("ToThirdReload", "");
        Gson gson = new Gson();
        String json = gson.toJson(params);
        JSONObject JS = null;
        try {
            JS = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_REQUEST_URL, JS, REQUEST_MSG,
                new VolleyNetworkHelper.PostResponseCallBack() {

                    @Override
                    public void SuccResponse(String result) {
                        // Parsed with fastjson here, while the other methods use GsonTools; only a
                        // null parse result is treated as failure and no fields are checked.
                        PayRequestResponse response = JSON.parseObject(result, PayRequestResponse.class);
                        if (response == null) {
                            ToastUtils.showToast(context, context.getString(R.string.data_exception), Toast.LENGTH_LONG);
                            applyPayCallBack.result(FAIL, context.getString(R.string.data_exception), null);
                        } else {
                            applyPayCallBack.result(SCC, context.getString(R.string.data_exception), response);
                        }

                    }

                    @Override
                    public void ErrorResponse(String code, String msg) {
                        ToastUtils.showToast(context, msg + "", Toast.LENGTH_LONG);
                        applyPayCallBack.result(FAIL, msg + "", null);
                    }

                    @Override
                    public void NetErrorResponse() {
                        ToastUtils.showToast(context, context.getString(R.string.net_err), Toast.LENGTH_LONG);
                        applyPayCallBack.result(FAIL, context.getString(R.string.net_err), null);
                    }

                    @Override
                    public void LogoutResponse() {

                    }
                }, true);
    }

    /**
     * 支付结果查询
     *
     * @param context
     * @param getPayresultCallBack
     */
    public void getPayresult(final Context context, String UserID, String Account, String Token, String CenterSeq,
                             String OrderId, String Payment, final PayResultCallBack getPayresultCallBack) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", UserID);
        params.put("Account", Account);
        params.put("Token", Token);
        params.put("CenterSeq", CenterSeq);
        params.put("OrderId", OrderId);
        params.put("Payment", Payment);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        JSONObject JS = null;
        try {
            JS = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_RESULT_URL, JS, GET_PAY_RESULT,
                new VolleyNetworkHelper.PostResponseCallBack() {

                    @Override
                    public void SuccResponse(String result) {
                        // msg starts empty, so a response that lacks RespMsg, or is not JSON at
                        // all, reaches the fallback text below.
                        String msg = "", code;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getString throws when RespCode is absent, so control goes to the
                            // catch and code becomes empty; if RespCode parses but RespMsg is
                            // missing, code is kept and msg stays empty.
                            code = jsonObject.getString("RespCode");
                            msg = jsonObject.getString("RespMsg");
                        } catch (Exception e) {
                            code = "";
                        }
                        // Success needs RespCode to be exactly "0000":
                        // {"RespCode":"0000","RespMsg":"ok"} gives SCC with "ok", while
                        // {"RespCode":"9999"} gives FAIL with GET_PAY_RESULT followed by the
                        // data_exception string.
                        if (!StringUtils.isEmpty(code) && code.equals("0000")) {
                            getPayresultCallBack.result(SCC, msg, "");
                        } else {
                            if (StringUtils.isEmpty(msg)) {
                                msg = GET_PAY_RESULT + context.getString(R.string.data_exception);
                            }
                            getPayresultCallBack.result(FAIL, msg, "");
                        }
                    }

                    @Override
                    public void ErrorResponse(String code, String msg) {
                        getPayresultCallBack.result(FAIL, msg, "");
                    }

                    @Override
                    public void NetErrorResponse() {
                        // A network failure is reported as NET_ERR_FAIL, not FAIL, and this method
                        // shows no toast, unlike submitOrder and payRequest.
                        getPayresultCallBack.result(NET_ERR_FAIL, context.getString(R.string.net_err), "");
                    }

                    @Override
                    public void LogoutResponse() {

                    }
                }, true);
    }

    /**
     * 黑名单查询
     */
    public void blackListQuery(final Context mContext, String UserID, String Account, String Token, String ServiceId,
                               String cardId, final CallBack callBack) {
        // Request type "1" on the card endpoint; limitQuery, getRechargeMac, checkpointRecovery
        // and getRechargeTimeWallet use the same endpoint with types "2", "3" or "6", "4" and "5".
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", UserID);
        params.put("Account", Account);
        params.put("Token", Token);
        params.put("RqstType", "1");
        params.put("ServiceId", ServiceId);
        params.put("CardId", cardId);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        JSONObject JS = null;
        try {
            JS = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This method uses its own mContext throughout, while getRechargeMac and
        // checkpointRecovery read the shared static context.
        VolleyNetworkHelper.doPostResultJson(mContext, ServiceUrlConstant.TIAN_FU_TONG_CARD, JS, GET_CARD_INFO,
                new VolleyNetworkHelper.PostResponseCallBack() {

                    @Override
                    public void SuccResponse(String result) {
                        TianFuTong tianFuTong = GsonTools.getData(result, TianFuTong.class);
                        // Any non-null parse counts as SCC; whether the card is blacklisted is
                        // left to the caller, which in recharge means reading getBlackFlag.
                        if (tianFuTong != null) {
                            callBack.result(SCC, "", tianFuTong);
                        } else {
                            // On failure the bean is null, so callers must check the code before
                            // reading it.
                            callBack.result(FAIL, GET_PAY_RESULT + mContext.getString(R.string.data_exception), null);
                        }
                    }

                    @Override
                    public void ErrorResponse(String code, String msg) {
                        callBack.result(FAIL, msg, null);
                    }

                    @Override
                    public void NetErrorResponse() {
                        callBack.result(NET_ERR_FAIL, mContext.getString(R.string.net_err), null);
                    }

                    @Override
                    public void LogoutResponse() {

                    }
                }, true);
    }

    /**
     * 限制查询
     *
     * @param context
     * @param callBack
     */
    public void limitQuery(final Context context, String UserID, String Account, String Token, String ServiceId,
                           String cardId, final CallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", UserID);
        params.put("Account", Account);
        params.put("Token", Token);
        // Same body as blackListQuery apart from RqstType "2"; recharge compares the returned
        // getLimit() with the reload amount.
        params.put("RqstType", "2");
        params.put("ServiceId", ServiceId);
        params.put("CardId", cardId);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        JSONObject JS = null;
        try {
            JS = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.TIAN_FU_TONG_CARD, JS, GET_CARD_INFO,
                new VolleyNetworkHelper.PostResponseCallBack() {

                    @Override
                    public void SuccResponse(String result) {
                        TianFuTong tianFuTong = GsonTools.getData(result, TianFuTong.class);
                        if (tianFuTong != null) {
                            callBack.result(SCC, "", tianFuTong);
                        } else {
                            callBack.result(FAIL, GET_PAY_RESULT + context.getString(R.string.data_exception), null);
                        }
                    }

                    @Override
                    public void ErrorResponse(String code, String msg) {
                        callBack.result(FAIL, msg, null);
                    }

                    @Override
                    public void NetErrorResponse() {
                        callBack.result(NET_ERR_FAIL, context.getString(R.string.net_err), null);
                    }

                    @Override
                    public void LogoutResponse() {

                    }
                }, true);
    }

    /**
     * 获取充值密钥MAC
     */
    public void getRechargeMac(final Context mContext, String UserID, String Account, String Token, String ServiceId,
                               String cardId, String centerSeq, String orderId, String srcBlance, String reloadAmt, String expireDate,
                               String Month, final CallBack callBack) {
        // Also replaces the shared static context, which the response handlers below read.
        this.context = mContext;
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", UserID);
        params.put("Account", Account);
        params.put("Token", Token);
        // A non-empty Month selects request type "6" and adds ReloadMonth; otherwise the type is
        // "3". recharge passes "", so it always sends type "3".
        if (!StringUtils.isEmpty(Month)) {
            params.put("ReloadMonth", Month);
            params.put("RqstType", "6");
        } else {
            params.put("RqstType", "3");
        }
        params.put("ServiceId", ServiceId);
        params.put("CardId", cardId);
        params.put("CenterSeq", centerSeq);
        params.put("OrderId", orderId);
        // srcBlance carries the card balance that recharge reads through TianFuTongCardUtils;
        // SrcBlance and expireDate are sent under exactly these key spellings.
        params.put("SrcBlance", srcBlance);
        params.put("ReloadAmt", reloadAmt);
        params.put("expireDate", expireDate);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        JSONObject JS = null;
        try {
            JS = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.TIAN_FU_TONG_CARD, JS, RECHARGE_INT,
                new VolleyNetworkHelper.PostResponseCallBack() {

                    @Override
                    public void SuccResponse(String result) {
                        TianFuTong tianFuTong = GsonTools.getData(result, TianFuTong.class);
                        if (tianFuTong != null) {
                            callBack.result(SCC, "", tianFuTong);
                        } else {
                            callBack.result(FAIL, GET_PAY_RESULT + context.getString(R.string.data_exception), null);
                        }
                    }

                    @Override
                    public void ErrorResponse(String code, String msg) {
                        callBack.result(FAIL, msg, null);
                    }

                    @Override
                    public void NetErrorResponse() {
                        callBack.result(NET_ERR_FAIL, context.getString(R.string.net_err), null);
                    }

                    @Override
                    public void LogoutResponse() {

                    }
                }, true);
    }

    /**
     * 断点恢复查询
     */
    public void checkpointRecovery(final Context mContext, String UserID, String Account, String Token, String ServiceId,
                                   String cardId, final CallBack callBack) {
        this.context = mContext;
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", UserID);
        params.put("Account", Account);
        params.put("Token", Token);
        // Type "4" on the card endpoint; the method only queries and returns the bean, and any
        // recovery is up to the caller.
        params.put("RqstType", "4");
        params.put("ServiceId", ServiceId);
        params.put("CardId", cardId);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        JSONObject JS = null;
        try {
            JS = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.TIAN_FU_TONG_CARD, JS, GET_INFO,
                new VolleyNetworkHelper.PostResponseCallBack() {

                    @Override
                    public void SuccResponse(String result) {
                        TianFuTong tianFuTong = GsonTools.getData(result, TianFuTong.class);
                        if (tianFuTong != null) {
                            callBack.result(SCC, "", tianFuTong);
                        } else {
                            callBack.result(FAIL, GET_PAY_RESULT + context.getString(R.string.data_exception), null);
                        }
                    }

                    @Override
                    public void ErrorResponse(String code, String msg) {
                        callBack.result(FAIL, msg, null);
                    }

                    @Override
                    public void NetErrorResponse() {
                        callBack.result(NET_ERR_FAIL, context.getString(R.string.net_err), null);
                    }

                    @Override
                    public void LogoutResponse() {

                    }
                }, true);
    }

    /**
     * 结束交易
     */
    public void payCompletion(final Context mContext, final String code, final String msg, String orderState, String UserID, String Account, String Token, String CenterSeq,
                              String OrderId, final String dilogMsg, final CallBack callBack) {
        // The callback goes into callBackRes instead of being captured, because the result is
        // delivered through returnResult, which reads that field.
        this.context = mContext;
        callBackRes = callBack;
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", UserID);
        params.put("Account", Account);
        params.put("Token", Token);
        // Uses RqstType "2" on PAY_COMPLETION_URL, which is a different endpoint from the one
        // limitQuery's type "2" goes to.
        params.put("RqstType", "2");
        params.put("CenterSeq", CenterSeq);
        params.put("OrderId", OrderId);
        params.put("OrderState", orderState);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        JSONObject JS = null;
        try {
            JS = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // dilogMsg is the waiting text for this request; recharge passes SAVE_DATA after a
        // successful card write and REFUND_REQUEST otherwise.
        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_COMPLETION_URL, JS,
                dilogMsg, new VolleyNetworkHelper.PostResponseCallBack() {

                    @Override
                    public void SuccResponse(String result) {
                        // The abnormal-transaction preference is overwritten with an empty string
                        // on the success, error and network-error paths alike.
                        SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
                        String msg2 = msg;
                        // The caller's code is returned unchanged, so the result reflects the card
                        // outcome, not the server's reply; only for a non-SCC code is the message
                        // replaced by RTNMSG, and only when the response parses.
                        if (code.equals(SCC)) {
                            msg2 = msg;
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                msg2 = jsonObject.getString("RTNMSG");
                            } catch (Exception e) {
                                // 解析失败时沿用传入的消息
                            }
                        }
                        returnResult(code, msg2);
                    }

                    @Override
                    public void ErrorResponse(String codes, String message) {
                        SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
                        // On a server or network error the report is stored for uploadBuyResult to
                        // resend, and the caller's own msg is returned in place of the server's
                        // message.
                        saveUploadBuyResult(context, UserID, Account, Token, CenterSeq, OrderId, orderState);
                        returnResult(code, msg);
                    }

                    @Override
                    public void NetErrorResponse() {
                        SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
                        saveUploadBuyResult(context, UserID, Account, Token, CenterSeq, OrderId, orderState);
                        returnResult(code, context.getString(R.string.net_err));
                    }

                    @Override
                    public void LogoutResponse() {

                    }
                }, true);
    }

    /**
     * 上传没有上传的结算结果
     */
    public void uploadBuyResult(final Context context) {
        // Resends every stored report, each through its own asynchronous payCompletionTow call, so
        // the callbacks can run in any order after this method returns.
        List<UploadBuyResult> list = UploadBuyResultDao.getInstance(context).getAllUploadBuyResult();
        int size = list.size();
        // Clearing first leaves only this run's records in the shared map.
        map.clear();
        for (int i = 0; i < size; i++) {
            UploadBuyResult uploadBuyResult = list.get(i);
            map.put(uploadBuyResult.getOrderId(), uploadBuyResult);
            // The waiting text is empty and isShow is false, so no dialog text is passed; SCC and
            // BUY_SCC are the code and fallback message echoed back to the callback.
            payCompletionTow(context, "", false, false, uploadBuyResult.getUserID(), uploadBuyResult.getAccount(),
                    uploadBuyResult.getToken(), uploadBuyResult.getCenterSeq(), uploadBuyResult.getOrderId(), SCC,
                    BUY_SCC, uploadBuyResult.getOrderState(), new PayResultCallBack() {

                        @Override
                        public void result(String code, String msg, String orderId) {
                            // payCompletionTow passes a non-null orderId only from SuccResponse,
                            // so that path deletes the record the server accepted. On failure
                            // payCompletionTow saves a new copy, so the original is deleted here.
                            if (orderId != null && !orderId.equals("")) {
                                UploadBuyResultDao.getInstance(context).deletOneData(map.get(orderId));
                            } else {
                                UploadBuyResultDao.getInstance(context).deletOneData(uploadBuyResult);
                            }
                        }
                    });
        }
    }

    /**
     * 结束交易
     */
    public static void payCompletionTow(final Context context, String dialogMsg, boolean isGetResMsg, boolean isShow, String UserID, String Account, String Token, String CenterSeq,
                                        String OrderId, final String code, final String msg, String orderState, final PayResultCallBack buyCallBack) {

        // Static variant of payCompletion that reports through its own PayResultCallBack instead
        // of callBackRes, so it uses no instance state.
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", UserID);
        params.put("Account", Account);
        params.put("Token", Token);
        params.put("RqstType", "2");
        params.put("CenterSeq", CenterSeq);
        params.put("OrderId", OrderId);
        params.put("OrderState", orderState);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        JSONObject JS = null;
        try {
            JS = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //联网请求支付完成
        String msgIsShow = !isShow ? "" : dialogMsg;
        // When isShow is false, an empty string replaces dialogMsg as the waiting text.
        VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_COMPLETION_URL, JS,
                msgIsShow, new VolleyNetworkHelper.PostResponseCallBack() {

                    @Override
                    public void SuccResponse(String result) {
                        // Unlike payCompletion, this method replaces the message with RTNMSG
                        // whatever the code, as long as the response parses.
                        String msg2 = msg;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            msg2 = jsonObject.getString("RTNMSG");
                        } catch (Exception e) {
                            // 解析失败时沿用传入的消息
                        }
                        buyCallBack.result(code, msg2, OrderId);
                    }

                    @Override
                    public void ErrorResponse(String codes, String message) {
                        // saveUploadBuyResult runs before the callback, so the new copy is stored
                        // before the caller deletes the old record.
                        saveUploadBuyResult(context, UserID, Account, Token, CenterSeq, OrderId, orderState);
                        buyCallBack.result(code, message, null);
                    }

                    @Override
                    public void NetErrorResponse() {
                        saveUploadBuyResult(context, UserID, Account, Token, CenterSeq, OrderId, orderState);
                        buyCallBack.result(code, context.getString(R.string.net_err), null);
                    }

                    @Override
                    public void LogoutResponse() {

                    }
                }, true);

    }

    /**
     * Chains the checks and the card write as nested callbacks, and each step starts only from the
     * previous step's success branch. A failing step calls payCompletion with FAIL, RECHARGE_FAIL,
     * order state "1" and REFUND_REQUEST text; the card write result goes to payCompletion as
     * well.
     */
    public void recharge(final Context context, int serviceType, final String serviceId, Tag tag, final String cardNo, int failCount, final String UserID, final String Account,
                         final String token, final String CenterSeq, String RecvAcc, final String ReloadAmt, final String OrderId, String useType, String serviceAID, String auxiliarySecurityDomainAID) {
        // 核对卡号，黑名单、限额检查后取充值密钥，经天府通卡驱动写卡，最后上报订单结果（结果以提示告知用户）
        final TianFuTongCardUtils cardUtils = TianFuTongCardUtils.instance(context);
        // Only shows the final message as a toast; recharge has no callback of its own, so the
        // code is not passed on any further.
        final CallBack report = new CallBack() {
            @Override
            public void result(String code, String msg, TianFuTong tianFuTong) {
                ToastUtils.showToast(context, msg, Toast.LENGTH_LONG);
            }
        };
        // Compares the ordered card number with the one read through TianFuTongCardUtils, ignoring
        // case; a mismatch stops the flow before any network query is made.
        if (!cardNo.equalsIgnoreCase(cardUtils.getCardInfo())) {
            payCompletion(context, FAIL, RECHARGE_FAIL, RECHARGE_FAIL_CODE, UserID, Account, token, CenterSeq, OrderId, REFUND_REQUEST, report);
            return;
        }
        blackListQuery(context, UserID, Account, token, serviceId, cardNo, new CallBack() {
            @Override
            public void result(String code, String msg, TianFuTong black) {
                // The code is tested first, so black is not dereferenced when it is null after a
                // failure; a BlackFlag of "1" rejects the card.
                if (!code.equals(SCC) || "1".equals(black.getBlackFlag())) {
                    payCompletion(context, FAIL, RECHARGE_FAIL, RECHARGE_FAIL_CODE, UserID, Account, token, CenterSeq, OrderId, REFUND_REQUEST, report);
                    return;
                }
                limitQuery(context, UserID, Account, token, serviceId, cardNo, new CallBack() {
                    @Override
                    public void result(String code, String msg, final TianFuTong limit) {
                        // Both ReloadAmt and getLimit() are parsed as decimal ints, so both must
                        // be integer strings; for example, "5000" against a limit of "3000" fails,
                        // while "3000" against "3000" passes, because only a strictly larger
                        // amount is refused.
                        if (!code.equals(SCC) || Integer.parseInt(ReloadAmt) > Integer.parseInt(limit.getLimit())) {
                            payCompletion(context, FAIL, RECHARGE_FAIL, RECHARGE_FAIL_CODE, UserID, Account, token, CenterSeq, OrderId, REFUND_REQUEST, report);
                            return;
                        }
                        // The MAC request gets the balance read from the card and the expiry date
                        // from the limit response, plus an empty Month, so type "3" is used.
                        getRechargeMac(context, UserID, Account, token, serviceId, cardNo, CenterSeq, OrderId, cardUtils.getBalance(), ReloadAmt,
                                limit.getExpireDate(), "", new CallBack() {
                                    @Override
                                    public void result(String code, String msg, TianFuTong mac) {
                                        if (!code.equals(SCC)) {
                                            payCompletion(context, FAIL, RECHARGE_FAIL, RECHARGE_FAIL_CODE, UserID, Account, token, CenterSeq, OrderId, REFUND_REQUEST, report);
                                            return;
                                        }
                                        // setReloadData comes before reloadCard, so the card
                                        // utility already holds the server's reload data when the
                                        // write starts.
                                        cardUtils.setReloadData(mac);
                                        cardUtils.reloadCard(new TianFuTongCardUtilsCallBack() {
                                            @Override
                                            public void result(String code, String msg) {
                                                // On SCC from the card utility the order state is
                                                // "0" with SAVE_DATA text, otherwise "1" with
                                                // REFUND_REQUEST; the utility's own code and message
                                                // are passed through as the result.
                                                payCompletion(context, code, msg, code.equals(SCC) ? RECHARGE_SCC_CODE : RECHARGE_FAIL_CODE, UserID, Account, token,
                                                        CenterSeq, OrderId, code.equals(SCC) ? SAVE_DATA : REFUND_REQUEST, report);
                                            }
                                        });
                                    }
                                });
                    }
                });
            }
        });
    }

    /**
     * 记录需要重新上传的订单结果
     *
     * @param context
     * @param userID
     * @param account
     * @param token
     * @param centerSeq
     * @param orderId
     * @param orderState
     */
    public static void saveUploadBuyResult(Context context, String userID, String account, String token, String centerSeq,
                                           String orderId, String orderState) {
        // Copies only the fields needed to rebuild a completion request; uploadBuyResult reads
        // them back to resend it through payCompletionTow.
        UploadBuyResult uploadBuyResult = new UploadBuyResult();
        uploadBuyResult.setUserID(userID);
        uploadBuyResult.setAccount(account);
        uploadBuyResult.setToken(token);
        uploadBuyResult.setCenterSeq(centerSeq);
        uploadBuyResult.setOrderId(orderId);
        uploadBuyResult.setOrderState(orderState);
        UploadBuyResultDao.getInstance(context).addOneData(uploadBuyResult);
    }

    /**
     * 网络请求获取时间钱包信息
     */
    public void getRechargeTimeWallet(final Context mContext, String userID, String account, String token, String serviceId,
                                      String cardId, final CallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", userID);
        params.put("Account", account);
        params.put("Token", token);
        // Type "5" on the card endpoint; failures are handled as in the other card queries.
        params.put("RqstType", "5");
        params.put("ServiceId", serviceId);
        params.put("CardId", cardId);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        JSONObject JS = null;
        try {
            JS = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyNetworkHelper.doPostResultJson(mContext, ServiceUrlConstant.TIAN_FU_TONG_CARD, JS,
                GET_INFO, new VolleyNetworkHelper.PostResponseCallBack() {

                    @Override
                    public void SuccResponse(String result) {
                        TianFuTong tianFuTong = GsonTools.getData(result, TianFuTong.class);
                        if (tianFuTong != null) {
                            callBack.result(SCC, "", tianFuTong);
                        } else {
                            callBack.result(FAIL, GET_PAY_RESULT + mContext.getString(R.string.data_exception), null);
                        }
                    }

                    @Override
                    public void ErrorResponse(String code, String msg) {
                        callBack.result(FAIL, msg, null);
                    }

                    @Override
                    public void NetErrorResponse() {
                        callBack.result(NET_ERR_FAIL, mContext.getString(R.string.net_err), null);
                    }

                    @Override
                    public void LogoutResponse() {

                    }
                }, true);
    }

    /**
     * Dismisses only when a dialog exists and is showing, so it does nothing when no dialog was
     * set.
     */
    private void dismissDialog() {
        if (sFProgrssDialog != null && sFProgrssDialog.isShowing()) {
            sFProgrssDialog.dismiss();
        }
    }

    /**
     * 返回结果
     *
     * @param code
     * @param msg
     */
    private void returnResult(String code, String msg) {
        // The dialog is dismissed before the callback runs, so it is already closed when the
        // caller reacts.
        dismissDialog();
        // Always passes a null bean, so payCompletion callers receive only a code and a message.
        callBackRes.result(code, msg, null);
    }
}
