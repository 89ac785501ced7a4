/*
 * Wraps the app's card-recharge and payment HTTP calls behind one shared instance. Each method
 * turns its arguments into a JSON body and posts it through VolleyNetworkHelper, then maps the
 * success, network-error and error hooks onto a caller callback with SCC, FAIL or NET_ERR_FAIL.
 * blackListQuery, limitQuery, getRechargeMac, checkpointRecovery and getRechargeTimeWallet share
 * the TIAN_FU_TONG_CARD endpoint and differ only in RqstType. recharge chains these steps in a
 * fixed order: card number check, blacklist, limit, recharge MAC, card write through
 * TianFuTongCardUtils, then payCompletion to report the order state. When an order-state report
 * fails, it is stored through UploadBuyResultDao so that uploadBuyResult can resend it later.
 */
package com.pelberex.onekiss.city.tianfutong.zhonglian;

import android.content.Context;
import android.nfc.Tag;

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
 * Instance methods share the callBackRes field, so payCompletion and returnResult depend on the
 * single object handed out by instance; the static members work without it.
 */
public class TianFuTongVirtualCardZhonglian {
	/**
	 * 返回码:成功0000,失败1111
	 */
	public final static String SCC = "0000";
	public final static String FAIL = "1111";

	/**
	 * Default message for replayed reports in uploadBuyResult, replaced by the server's RTNMSG
	 * when the response carries one.
	 */
	public static String BUY_SCC = "购票成功";
	/**
	 * Returned by getPayresult and the CallBack queries when the request got no response, so
	 * callers can tell a network failure apart from FAIL.
	 */
	public static String NET_ERR_FAIL = "-1";
	public static String RECHARGE_SCC = "充值成功";
	public static String RECHARGE_FAIL = "充值失败";
	/**
	 * Progress texts passed as the dialog message to payCompletion: recharge uses SAVE_DATA after
	 * a good card write and REFUND_REQUEST in every other case.
	 */
	public static String SAVE_DATA = "保存数据,请稍后...";
	public static String REFUND_REQUEST = "申请退款中,请稍后...";

	private static String RECHARGE_INT = "正在充值,请稍后...";
	private static String REQUEST_MSG = "支付请求中，请稍候...";
	private static String GET_INFO = "正在获取信息,请稍后...";
	private static String GET_PAY_RESULT = "正在获取支付结果，请稍候...";

	/**
	 * Sent as OrderState by recharge through payCompletion: "0" after a successful card write, "1"
	 * for every abort or write failure.
	 */
	public static String RECHARGE_SCC_CODE = "0";
	public static String RECHARGE_FAIL_CODE = "1";
	public static String RCARD_WRITE_FAIL = "2222";
	public static String RCARD_DISACCORD = "3333";
	private static String GET_CARD_INFO = "正在获取卡片信息，请稍候...";
	private static String BUBMIT_MSG = "正在提交订单，请稍候...";

	private static String SUBMIT_ORDER_SCC_MSG = "提交订单成功";

	/**
	 * 终端号
	 */
	public static String TerminalNo = "000000000000";
	/**
	 * Stored records keyed by order id, rebuilt on each uploadBuyResult call so its callbacks can
	 * find the record to delete; two records with the same order id keep only the later one here.
	 */
	private static Map<String, UploadBuyResult> map = new HashMap<String, UploadBuyResult>();

	/**
	 * Lazily creates the single instance under the class lock; every call, not just the first,
	 * replaces the static context with the caller's application context.
	 */
	public static synchronized TianFuTongVirtualCardZhonglian instance(Context ct) {
		if (tianFuTongRechargeManager == null) {
			tianFuTongRechargeManager = new TianFuTongVirtualCardZhonglian();
		}
		context = ct.getApplicationContext();
		return tianFuTongRechargeManager;
	}

	private TianFuTongVirtualCardZhonglian() {
	}

	/**
	 * Posts the caller's JSON unchanged and forwards the raw response text as the message on
	 * success, with no parsing and a null bean; both error paths show a toast and report FAIL.
	 */
	public void getKeyM1CardReq(final Context context, JSONObject JS, final SubmitOrderCallBack submitOrderCallBack) {
		String urlString = "http://203.0.113.38:8968/MobilePayService/services/CardTransServices/GetKeyM1Card";
		VolleyNetworkHelper.doPostResultJson(context, urlString, JS, BUBMIT_MSG, new VolleyNetworkHelper.PostResponseCallBack() {

			@Override
			public void LogoutResponse() {
			}

			@Override
			public void SuccResponse(String result) {
				// 返回内容含卡片秘钥，不输出到日志
				System.out.println("----获取M1卡秘钥返回信息---->");
				submitOrderCallBack.result(TianFuTongVirtualCardZhonglian.SCC, result, null);
			}

			@Override
			public void NetErrorResponse() {
				System.out.println("----获取M1卡秘钥返回信息---NetErrorResponse--->");
				ToastUtils.showToast(context, context.getString(R.string.net_err), 1);
				submitOrderCallBack.result(TianFuTongVirtualCardZhonglian.FAIL, context.getString(R.string.net_err), null);
			}

			@Override
			public void ErrorResponse(String code, String msg) {
				System.out.println("----ErrorResponse-----获取M1卡秘钥返回信息---->" + code + "<---msg--->" + msg);
				ToastUtils.showToast(context, msg + "", 1);
				submitOrderCallBack.result(TianFuTongVirtualCardZhonglian.FAIL, msg + "", null);
			}
		}, true);
	}

	/**
	 * Success needs a parsed SubmitOrderResponse with non-empty OrderId, OrderTime and CenterSeq;
	 * a response missing any one of the three is treated as a data error, shown as a toast and
	 * reported as FAIL.
	 */
	public void submitOrder(final Context context, JSONObject JS, final SubmitOrderCallBack submitOrderCallBack) {
		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.SUBMIT_ORDER_URL, JS, BUBMIT_MSG, new VolleyNetworkHelper.PostResponseCallBack() {

			@Override
			public void LogoutResponse() {
			}

			@Override
			public void SuccResponse(String result) {
				SubmitOrderResponse response = GsonTools.getData(result, SubmitOrderResponse.class);
				if (response == null || StringUtils.isEmpty(response.OrderId) || StringUtils.isEmpty(response.OrderTime) || StringUtils.isEmpty(response.CenterSeq)) {
					ToastUtils.showToast(context, context.getString(R.string.data_exception), 1);
					submitOrderCallBack.result(FAIL, context.getString(R.string.data_exception), null);
				} else {
					submitOrderCallBack.result(SCC, SUBMIT_ORDER_SCC_MSG, response);
				}
			}

			@Override
			public void NetErrorResponse() {
				ToastUtils.showToast(context, context.getString(R.string.net_err), 1);
				submitOrderCallBack.result(FAIL, context.getString(R.string.net_err), null);
			}

			@Override
			public void ErrorResponse(String code, String msg) {
				ToastUtils.showToast(context, msg + "", 1);
				submitOrderCallBack.result(FAIL, msg + "", null);
			}
		}, true);
	}

	/**
	 * 支付请求
	 * 
	 * @param context
	 * @param UserID
	 * @param Account
	 * @param Token
	 * @param ServiceId
	 * @param CenterSeq
	 * @param OrderId
	 * @param CouponId
	 * @param PayAmount
	 * @param Payment
	 * @param simNo
	 * @param applyPayCallBack
	 */
	public void payRequest(final Context context, final String UserID, String Account, String Token, String ServiceId, String CenterSeq, String OrderId, int CouponId, String PayAmount, final String Payment, String simNo, final PayRequestCallBack applyPayCallBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", UserID);
		params.put("Account", Account);
		params.put("Token", Token);
		params.put("ServiceId", ServiceId);
		params.put("CenterSeq", CenterSeq);
		params.put("OrderId", OrderId);
		// A CouponId of -1 means no coupon, so the key is left out of the body entirely.
		if (CouponId != -1)
			params.put("CouponId", CouponId + "");
		// Left-pads PayAmount with zeros to eight characters, so "150" becomes "00000150"; a value
		// already eight or more characters long is sent unchanged.
		int size = PayAmount.length();
		for (int i = 0; i < 8 - size; i++) {
			PayAmount = "0" + PayAmount;
		}
		params.put("PayAmount", PayAmount + "");
		params.put("Payment", Payment);
		params.put("SpbillCreateIp", IpUtil.getLocalIpAddressWithWifi(context));

		params.put("ToThirdReload", "");

		// java模型转JSON字符串
		Gson gson = new Gson();
		String json = gson.toJson(params);
		JSONObject JS = null;
		try {
			// JSON字符串转json对象
			JS = new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_REQUEST_URL, JS, REQUEST_MSG, new VolleyNetworkHelper.PostResponseCallBack() {

			@Override
			public void LogoutResponse() {
			}

			@Override
			public void SuccResponse(String result) {
				// JSON字符串转javaBean
				PayRequestResponse response = JSON.parseObject(result, PayRequestResponse.class);
				// Only a null parse result counts as failure; the response's fields are not
				// checked, so the caller receives whatever PayRequestResponse fastjson built.
				if (response == null) {
					ToastUtils.showToast(context, context.getString(R.string.data_exception), 1);
					applyPayCallBack.result(FAIL, context.getString(R.string.data_exception), null);
				} else {
					applyPayCallBack.result(SCC, "", response);
				}
			}

			@Override
			public void NetErrorResponse() {
				ToastUtils.showToast(context, context.getString(R.string.net_err), 1);
				applyPayCallBack.result(FAIL, context.getString(R.string.net_err), null);
			}

			@Override
			public void ErrorResponse(String code, String msg) {
				ToastUtils.showToast(context, msg + "", 1);
				applyPayCallBack.result(FAIL, msg + "", null);
			}
		}, true);
	}

	/**
	 * 获取支付结果
	 * 
	 * @param context
	 * @param UserID
	 * @param Account
	 * @param Token
	 * @param CenterSeq
	 * @param OrderId
	 * @param Payment
	 * @param getPayresultCallBack
	 */
	public void getPayresult(final Context context, final String UserID, String Account, String Token, String CenterSeq, String OrderId, String Payment, final PayResultCallBack getPayresultCallBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", UserID);
		params.put("Account", Account);
		params.put("Token", Token);
		params.put("CenterSeq", CenterSeq);
		params.put("OrderId", OrderId);
		params.put("Payment", Payment);

		// java模型转JSON字符串
		Gson gson = new Gson();
		String json = gson.toJson(params);
		JSONObject JS = null;
		try {
			// JSON字符串转json对象
			JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_RESULT_URL, JS, GET_PAY_RESULT, new VolleyNetworkHelper.PostResponseCallBack() {

			@Override
			public void LogoutResponse() {
			}

			@Override
			public void SuccResponse(String result) {
				// code is read before msg and the catch resets it, so a body with RespCode "0000"
				// but no RespMsg still ends as FAIL with the default message GET_PAY_RESULT plus
				// the data-exception text.
				String code = "", msg = "";
				try {
					JSONObject jsonObject = new JSONObject(result);
					code = jsonObject.getString("RespCode");
					msg = jsonObject.getString("RespMsg");
				} catch (Exception e) {
					code = "";
				}
				// Anything other than exactly "0000" counts as failure; the server's message is
				// kept when it is present.
				if (StringUtils.isEmpty(code) || !code.equals(SCC)) {
					if (StringUtils.isEmpty(msg))
						msg = GET_PAY_RESULT + context.getString(R.string.data_exception);
					getPayresultCallBack.result(FAIL, msg, "");
				} else {
					getPayresultCallBack.result(SCC, msg, "");
				}
			}

			@Override
			public void NetErrorResponse() {
				// Unlike the other request methods, getPayresult shows no toast on errors and
				// leaves presentation to the callback; its third callback argument is always an
				// empty string.
				getPayresultCallBack.result(NET_ERR_FAIL, context.getString(R.string.net_err), "");
			}

			@Override
			public void ErrorResponse(String code, String msg) {
				getPayresultCallBack.result(FAIL, msg, "");
			}
		}, true);
	}

	/**
	 * 黑名单查询
	 * 
	 * @param context
	 * @param userID
	 * @param account
	 * @param token
	 * @param serviceId
	 * @param cardId
	 * @param callBack
	 */
	public void blackListQuery(final Context context, String userID, String account, String token, String serviceId, String cardId, final CallBack callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", userID);
		params.put("Account", account);
		params.put("Token", token);
		// RqstType is what distinguishes this request from the others posted to TIAN_FU_TONG_CARD;
		// here it is "1".
		params.put("RqstType", "1");
		params.put("ServiceId", serviceId);
		params.put("CardId", cardId);
		// java模型转JSON字符串
		Gson gson = new Gson();
		String json = gson.toJson(params);
		JSONObject JS = null;
		try {
			// JSON字符串转json对象
			JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.TIAN_FU_TONG_CARD, JS, GET_CARD_INFO, new VolleyNetworkHelper.PostResponseCallBack() {

			@Override
			public void LogoutResponse() {
			}

			@Override
			public void SuccResponse(String result) {
				// Any non-null TianFuTong parse counts as success; the blacklist flag inside it is
				// judged by the caller, as recharge does with getBlackFlag.
				TianFuTong response = GsonTools.getData(result, TianFuTong.class);
				if (response != null) {
					callBack.result(SCC, "", response);
				} else {
					// The failure text reuses the GET_PAY_RESULT prompt as its prefix, as the
					// other card queries do.
					callBack.result(FAIL, GET_PAY_RESULT + context.getString(R.string.data_exception), null);
				}
			}

			@Override
			public void NetErrorResponse() {
				// Network failures come back as NET_ERR_FAIL with a null bean, so callers must
				// check the code before reading the bean.
				callBack.result(NET_ERR_FAIL, context.getString(R.string.net_err), null);
			}

			@Override
			public void ErrorResponse(String code, String msg) {
				callBack.result(FAIL, msg, null);
			}
		}, true);

	}

	/**
	 * 上限额查询
	 * 
	 * @param context
	 * @param UserID
	 * @param Account
	 * @param Token
	 * @param ServiceId
	 * @param CardId
	 * @param callBack
	 */
	public void limitQuery(final Context context, String UserID, String Account, String Token, String ServiceId, String CardId, final CallBack callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", UserID);
		params.put("Account", Account);
		params.put("Token", Token);
		// Same body as blackListQuery except RqstType "2"; recharge reads getLimit and
		// getExpireDate from the result.
		params.put("RqstType", "2");
		params.put("ServiceId", ServiceId);
		params.put("CardId", CardId);
		// java模型转JSON字符串
		Gson gson = new Gson();
		String json = gson.toJson(params);
		JSONObject JS = null;
		try {
			// JSON字符串转json对象
			JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.TIAN_FU_TONG_CARD, JS, GET_CARD_INFO, new VolleyNetworkHelper.PostResponseCallBack() {

			@Override
			public void LogoutResponse() {
			}

			@Override
			public void SuccResponse(String result) {
				TianFuTong response = GsonTools.getData(result, TianFuTong.class);
				if (response != null) {
					callBack.result(SCC, "", response);
				} else {
					callBack.result(FAIL, GET_PAY_RESULT + context.getString(R.string.data_exception), null);
				}
			}

			@Override
			public void NetErrorResponse() {
				callBack.result(NET_ERR_FAIL, context.getString(R.string.net_err), null);
			}

			@Override
			public void ErrorResponse(String code, String msg) {
				callBack.result(FAIL, msg, null);
			}
		}, true);
	}

	/**
	 * 获取充值MAC，有月份时按月充值
	 * 
	 * @param context
	 * @param UserID
	 * @param Account
	 * @param Token
	 * @param ServiceId
	 * @param cardId
	 * @param centerSeq
	 * @param orderId
	 * @param srcBlance
	 * @param reloadAmt
	 * @param expireDate
	 * @param Month
	 * @param callBack
	 */
	public void getRechargeMac(final Context context, String UserID, String Account, String Token, String ServiceId, String cardId, String centerSeq, String orderId, String srcBlance, String reloadAmt,
			String expireDate, String Month, final CallBack callBack) {
		// java模型转JSON字符串
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", UserID);
		params.put("Account", Account);
		params.put("Token", Token);
		// A non-empty Month adds ReloadMonth and switches RqstType from "3" to "6"; recharge
		// passes "", so its requests always use type "3".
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
		// SrcBlance carries the card balance as read by the caller; recharge takes it from
		// cardUtils.getBalance().
		params.put("SrcBlance", srcBlance);
		params.put("ReloadAmt", reloadAmt);
		params.put("expireDate", expireDate);

		Gson gson = new Gson();
		String json = gson.toJson(params);
		JSONObject JS = null;
		try {
			// JSON字符串转json对象
			JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Shows RECHARGE_INT as the progress text; the response is parsed and reported the same
		// way as in the other card queries.
		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.TIAN_FU_TONG_CARD, JS, RECHARGE_INT, new VolleyNetworkHelper.PostResponseCallBack() {

			@Override
			public void LogoutResponse() {
			}

			@Override
			public void SuccResponse(String result) {
				TianFuTong response = GsonTools.getData(result, TianFuTong.class);
				if (response != null) {
					callBack.result(SCC, "", response);
				} else {
					callBack.result(FAIL, GET_PAY_RESULT + context.getString(R.string.data_exception), null);
				}
			}

			@Override
			public void NetErrorResponse() {
				callBack.result(NET_ERR_FAIL, context.getString(R.string.net_err), null);
			}

			@Override
			public void ErrorResponse(String code, String msg) {
				callBack.result(FAIL, msg, null);
			}
		}, true);

	}

	/**
	 * 校验点恢复
	 * 
	 * @param context
	 * @param callBack
	 */
	public void checkpointRecovery(final Context context, String userID, String account, String token, String serviceId, String cardId, final CallBack callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", userID);
		params.put("Account", account);
		params.put("Token", token);
		// RqstType "4", with the same parsing and callback mapping as the other card queries.
		params.put("RqstType", "4");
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
		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.TIAN_FU_TONG_CARD, JS, GET_INFO, new VolleyNetworkHelper.PostResponseCallBack() {

			@Override
			public void LogoutResponse() {
			}

			@Override
			public void SuccResponse(String result) {
				TianFuTong response = GsonTools.getData(result, TianFuTong.class);
				if (response != null) {
					callBack.result(SCC, "", response);
				} else {
					callBack.result(FAIL, GET_PAY_RESULT + context.getString(R.string.data_exception), null);
				}
			}

			@Override
			public void NetErrorResponse() {
				callBack.result(NET_ERR_FAIL, context.getString(R.string.net_err), null);
			}

			@Override
			public void ErrorResponse(String code, String msg) {
				callBack.result(FAIL, msg, null);
			}
		}, true);

	}

	/**
	 * 获取充值时间钱包信息
	 * 
	 * @param mContext
	 * @param userID
	 * @param account
	 * @param token
	 * @param serviceId
	 * @param cardId
	 * @param callBack
	 */
	public void getRechargeTimeWallet(Context mContext, String userID, String account, String token, String serviceId, String cardId, final CallBack callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", userID);
		params.put("Account", account);
		params.put("Token", token);
		// RqstType "5"; mContext supplies both the request context and the error texts.
		params.put("RqstType", "5");
		params.put("ServiceId", serviceId);
		params.put("CardId", cardId);

		Gson gson = new Gson();
		String json = gson.toJson(params);
		JSONObject JS = null;
		try {
			// JSON字符串转json对象
			JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		VolleyNetworkHelper.doPostResultJson(mContext, ServiceUrlConstant.TIAN_FU_TONG_CARD, JS, GET_INFO, new VolleyNetworkHelper.PostResponseCallBack() {

			@Override
			public void LogoutResponse() {
			}

			@Override
			public void SuccResponse(String result) {
				TianFuTong response = GsonTools.getData(result, TianFuTong.class);
				if (response != null) {
					callBack.result(SCC, "", response);
				} else {
					callBack.result(FAIL, GET_PAY_RESULT + mContext.getString(R.string.data_exception), null);
				}
			}

			@Override
			public void NetErrorResponse() {
				callBack.result(NET_ERR_FAIL, mContext.getString(R.string.net_err), null);
			}

			@Override
			public void ErrorResponse(String code, String msg) {
				callBack.result(FAIL, msg, null);
			}
		}, true);
	}

	private SFProgrssDialog sFProgrssDialog;
	/**
	 * Holds the callback from the most recent payCompletion call; returnResult reads it when a
	 * response arrives, so results go to the latest registered callback.
	 */
	private CallBack callBackRes;
	private static TianFuTongVirtualCardZhonglian tianFuTongRechargeManager;
	private static Context context;

	/**
	 * Each step runs inside the previous step's callback, so the steps are strictly sequential;
	 * any failure ends the chain with a payCompletion report of order state "1".
	 */
	public void recharge(final Context context, int serviceType, final String serviceId, Tag tag, final String cardNo, int failCount, final String UserID, final String Account, final String token, final String CenterSeq, String RecvAcc,
			final String ReloadAmt, final String OrderId, String useType, String serviceAID, String auxiliarySecurityDomainAID) {
		// 核对卡号，黑名单、限额检查后取充值密钥，经天府通卡驱动写卡，最后上报订单结果（结果以提示告知用户）
		final TianFuTongCardUtils cardUtils = TianFuTongCardUtils.instance(context);
		// Final sink for every branch: it only shows the message that payCompletion hands back as
		// a toast.
		final CallBack report = new CallBack() {
			@Override
			public void result(String code, String msg, TianFuTong tianFuTong) {
				ToastUtils.showToast(context, msg, 1);
			}
		};
		// Compares the ordered card number with the card the reader reports, ignoring case; a
		// mismatch reports failure before any network query is made.
		if (!cardNo.equalsIgnoreCase(cardUtils.getCardInfo())) {
			payCompletion(context, FAIL, RECHARGE_FAIL, RECHARGE_FAIL_CODE, UserID, Account, token, CenterSeq, OrderId, REFUND_REQUEST, report);
			return;
		}
		blackListQuery(context, UserID, Account, token, serviceId, cardNo, new CallBack() {
			@Override
			public void result(String code, String msg, TianFuTong black) {
				// The || short-circuits, so black is read only when the code is SCC, which
				// blackListQuery sends only with a non-null bean; a blacklist flag of "1" aborts.
				if (!code.equals(SCC) || "1".equals(black.getBlackFlag())) {
					payCompletion(context, FAIL, RECHARGE_FAIL, RECHARGE_FAIL_CODE, UserID, Account, token, CenterSeq, OrderId, REFUND_REQUEST, report);
					return;
				}
				limitQuery(context, UserID, Account, token, serviceId, cardNo, new CallBack() {
					@Override
					public void result(String code, String msg, final TianFuTong limit) {
						// Amounts are compared as integers: ReloadAmt "5000" against a limit of
						// "3000" aborts, while "3000" against "3000" passes; as above, limit is
						// read only after SCC.
						if (!code.equals(SCC) || Integer.parseInt(ReloadAmt) > Integer.parseInt(limit.getLimit())) {
							payCompletion(context, FAIL, RECHARGE_FAIL, RECHARGE_FAIL_CODE, UserID, Account, token, CenterSeq, OrderId, REFUND_REQUEST, report);
							return;
						}
						// The MAC request carries the balance the card utility reports now and the
						// expiry date from the limit response; the empty Month selects RqstType
						// "3".
						getRechargeMac(context, UserID, Account, token, serviceId, cardNo, CenterSeq, OrderId, cardUtils.getBalance(), ReloadAmt,
								limit.getExpireDate(), "", new CallBack() {
									@Override
									public void result(String code, String msg, TianFuTong mac) {
										if (!code.equals(SCC)) {
											payCompletion(context, FAIL, RECHARGE_FAIL, RECHARGE_FAIL_CODE, UserID, Account, token, CenterSeq, OrderId, REFUND_REQUEST, report);
											return;
										}
										// The MAC response is handed to cardUtils before
										// reloadCard starts the card write.
										cardUtils.setReloadData(mac);
										cardUtils.reloadCard(new TianFuTongCardUtilsCallBack() {
											@Override
											public void result(String code, String msg) {
												// The card write's own code and message are
												// forwarded: SCC yields order state "0" with
												// SAVE_DATA, and anything else yields "1" with
												// REFUND_REQUEST.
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
	 * 支付完成
	 */
	public void payCompletion(final Context context, final String code, final String msg, final String orderState, final String userID, final String account, final String token, final String centerSeq,
			final String orderId, String dilogMsg, final CallBack callBack) {
		// Stored before posting so that the response handlers, which call returnResult, reach this
		// caller's callback.
		callBackRes = callBack;
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", userID);
		params.put("Account", account);
		params.put("Token", token);
		// This RqstType "2" goes to PAY_COMPLETION_URL, a different endpoint from limitQuery's.
		params.put("RqstType", "2");
		params.put("CenterSeq", centerSeq);
		params.put("OrderId", orderId);
		params.put("OrderState", orderState);
		// java模型转JSON字符串
		Gson gson = new Gson();
		String json = gson.toJson(params);
		JSONObject JS = null;
		try {
			// JSON字符串转json对象
			JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// dilogMsg becomes the progress text, which lets recharge show SAVE_DATA or
		// REFUND_REQUEST.
		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_COMPLETION_URL, JS, dilogMsg, new VolleyNetworkHelper.PostResponseCallBack() {

			@Override
			public void LogoutResponse() {
			}

			@Override
			public void SuccResponse(String result) {
				// Every branch writes an empty value for the abnormal transaction record before
				// reporting.
				SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
				String m = msg;
				// The caller's code is reported, not the server's; on success the caller's message
				// is kept, otherwise the server's RTNMSG replaces it when present, so code FAIL
				// with body {"RTNMSG":"x"} reports FAIL and "x".
				if (code.equals(SCC)) {
					m = msg;
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						m = jsonObject.getString("RTNMSG");
					} catch (Exception e) {
						m = msg;
					}
				}
				returnResult(code, m);
			}

			@Override
			public void NetErrorResponse() {
				SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
				// The report did not reach the server, so the order state is stored for
				// uploadBuyResult to resend; the caller still receives its own code with the
				// network-error text.
				saveUploadBuyResult(context, userID, account, token, centerSeq, orderId, orderState);
				returnResult(code, context.getString(R.string.net_err));
			}

			@Override
			public void ErrorResponse(String codes, String message) {
				SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
				saveUploadBuyResult(context, userID, account, token, centerSeq, orderId, orderState);
				// The server's code and message are ignored here; the caller gets back its own
				// code and msg.
				returnResult(code, msg);
			}
		}, true);

	}

	/**
	 * 上传购票结果
	 */
	public void uploadBuyResult(final Context context) {
		// Each stored record is resent through payCompletionTow with isShow false, so an empty
		// progress text is passed.
		List<UploadBuyResult> list = UploadBuyResultDao.getInstance(context).getAllUploadBuyResult();
		int size = list.size();
		// Cleared first so that entries from an earlier pass are dropped before the lookups in the
		// callbacks.
		map.clear();
		for (int i = 0; i < size; i++) {
			final UploadBuyResult uploadBuyResult = list.get(i);
			map.put(uploadBuyResult.getOrderId(), uploadBuyResult);
			// payCompletionTow passes the order id back only on success and null on failure, which
			// decides which record the callback deletes.
			payCompletionTow(context, "", false, false, uploadBuyResult.getUserID(), uploadBuyResult.getAccount(), uploadBuyResult.getToken(), uploadBuyResult.getCenterSeq(), uploadBuyResult.getOrderId(),
					"0000", BUY_SCC, uploadBuyResult.getOrderState(), new PayResultCallBack() {

						@Override
						public void result(String code, String msg, String orderId) {
							// On failure payCompletionTow saves a new copy, so the original is deleted.
							if (orderId != null && !orderId.equals(""))
								UploadBuyResultDao.getInstance(context).deletOneData(map.get(orderId));
							else
								UploadBuyResultDao.getInstance(context).deletOneData(uploadBuyResult);
						}
					});
		}

	}

	/**
	 * 上传购票结果
	 * 
	 * @param context
	 * @param userID
	 * @param account
	 * @param token
	 * @param centerSeq
	 * @param orderId
	 */
	public static void payCompletionTow(final Context context, String dialogMsg, boolean isGetResMsg, boolean isShow, final String userID, final String account, final String token, final String centerSeq,
			final String orderId, final String code, final String msg, final String orderState, final PayResultCallBack buyCallBack) {
		// Static twin of payCompletion that uses no instance state: it reports through the given
		// PayResultCallBack and, on success, always tries the server's RTNMSG, whatever the
		// caller's code.
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", userID);
		params.put("Account", account);
		params.put("Token", token);
		params.put("RqstType", "2");
		params.put("CenterSeq", centerSeq);
		params.put("OrderId", orderId);
		params.put("OrderState", orderState);
		// java模型转JSON字符串
		Gson gson = new Gson();
		String json = gson.toJson(params);
		JSONObject JS = null;
		try {
			// JSON字符串转json对象
			JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// dialogMsg is used only when isShow is true; otherwise an empty progress text is passed.
		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_COMPLETION_URL, JS, isShow ? dialogMsg : "", new VolleyNetworkHelper.PostResponseCallBack() {

			@Override
			public void LogoutResponse() {
			}

			@Override
			public void SuccResponse(String result) {
				String m = msg;
				try {
					JSONObject jsonObject = new JSONObject(result);
					m = jsonObject.getString("RTNMSG");
				} catch (Exception e) {
					m = msg;
				}
				// On success the order id is passed back; the code is always the caller's, never
				// the server's.
				buyCallBack.result(code, m, orderId);
			}

			@Override
			public void NetErrorResponse() {
				// The state is queued again through saveUploadBuyResult, and the null order id in
				// the callback marks the attempt as failed.
				saveUploadBuyResult(context, userID, account, token, centerSeq, orderId, orderState);
				buyCallBack.result(code, context.getString(R.string.net_err), null);
			}

			@Override
			public void ErrorResponse(String coded, String message) {
				saveUploadBuyResult(context, userID, account, token, centerSeq, orderId, orderState);
				buyCallBack.result(code, message, null);
			}
		}, true);
	}

	/**
	 * 返回结果
	 * 
	 * @param code
	 * @param msg
	 */
	private void returnResult(String code, String msg) {
		// Dismisses the progress dialog if one is showing, then reports to callBackRes with a null
		// bean.
		dismissDialog();
		callBackRes.result(code, msg, null);
	}

	/**
	 * 关闭ProgressDialog
	 */
	private void dismissDialog() {
		if (sFProgrssDialog != null && sFProgrssDialog.isShowing())
			sFProgrssDialog.dismiss();
	}

	/**
	 * 保存异常交易记录数据
	 * 
	 * @param context
	 * @param userID
	 * @param account
	 * @param token
	 * @param centerSeq
	 * @param orderId
	 * @param orderState
	 */
	public static void saveUploadBuyResult(Context context, String userID, String account, String token, String centerSeq, String orderId, String orderState) {
		// Builds a record with exactly the fields a completion report sends and appends it through
		// UploadBuyResultDao; uploadBuyResult later reads all such records back and resends them.
		UploadBuyResult uploadBuyResult = new UploadBuyResult();
		uploadBuyResult.setUserID(userID);
		uploadBuyResult.setAccount(account);
		uploadBuyResult.setToken(token);
		uploadBuyResult.setCenterSeq(centerSeq);
		uploadBuyResult.setOrderId(orderId);
		uploadBuyResult.setOrderState(orderState);
		UploadBuyResultDao.getInstance(context).addOneData(uploadBuyResult);
	}
}
