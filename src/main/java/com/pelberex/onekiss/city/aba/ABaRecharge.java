/*
 * Runs the paid purchase-and-load flow for a transit card: it submits an order, requests payment,
 * checks the payment result and then loads value onto a physical card over NFC (serviceType 3) or
 * a SIM-hosted card, completes a gift (UseType "2"), or does a server-side recharge for one
 * service id. Each step is an asynchronous network call or AsyncTask whose callback starts the
 * next step, so steps pass data through the singleton's fields. submitOrder stores tradeno,
 * payresult sets ParValue, and buyConfirmation stores the card's serial number that rechargeTask
 * later reads. Most endings report the order state through payCompletion, and records are written
 * to local DAOs when the network fails.
 */
package com.pelberex.onekiss.city.aba;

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
import com.pelberex.onekiss.net.VolleyNetworkHelper.PostResponseCallBack;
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
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ABaRecharge {
	/**
	 * Matches the literal code that submitOrder passes to its callback when the server's Ifblack
	 * flag is "1".
	 */
	public static final String BLACK_LIST_CARD_CODE="9999";
	/**
	 * Read command sent to the physical card in rCardRechargeTask; the first two characters of the
	 * reply become mainCardtype.
	 */
	private static final String GET_0005_FILE_NO = "00B0850012";
	public static final int MSG_WHAT = 0x1000;

	/**
	 * Lazily created by instance(); every flow shares this object and the per-flow fields below.
	 */
	private static ABaRecharge rechargeManager;
	/**
	 * Fallback main card type used when reading the card's type fails for any reason.
	 */
	private static String WHOLE_CARD_MAIN_CARD_TYPE = "99";
	/**
	 * Set from the server's TransTime in buyConfirmation; it is public static so callers can read
	 * it after the callback fires.
	 */
	public static  String buyTime= "";

	public static String TOW = "2";
	public static String ONE = "1";
	/**
	 * BUY_SCC_CODE and BUY_FAIL_CODE are the OrderState values that payCompletion reports to the
	 * server.
	 */
	public static String BUY_SCC_CODE = "0";
	public static String BUY_FAIL_CODE = "1";
	public static String BLACK_LIST_CARD = "1";
	/**
	 * Result codes passed to callbacks. REQUEST is returned when a server error code equals
	 * RCARD_WRITE_FAIL. RCARD_WRITE_FAIL itself asks the caller to retry a card step while
	 * failCount is below 2. RCARD_DISACCORD ends a failed physical-card initialisation after
	 * retries.
	 */
	public static String SCC = "0000";
	public static String FAIL = "1111";
	public static String REQUEST = "4444";
	public static String RCARD_WRITE_FAIL = "2222";
	public static String RCARD_DISACCORD = "3333";
	/**
	 * Main card type assigned when the SIM card number matches in simCardRechargeTask.
	 */
	private static String VIRTUAL_CARD_MAIN_CARD_TYPE = "30";
	/**
	 * Only getPayresult returns this code, on a network error, so its caller can tell a lost
	 * connection from a server rejection.
	 */
	public static String NET_ERR_FAIL = "-1";
	private static String COMPLIMENTARY_SCC="您已赠送成功!";
	public static String BUY_SCC = "购票成功";
	public static String RECHARGE_SCC = "充值成功";

	private static String BUY_FAIL = "购票失败";
	private static String BUY_MSG = "正在购买，请稍候...";
	private static String BUBMIT_MSG = "提交订单中，请稍候...";
	private static String REQUEST_MSG = "支付请求中，请稍候...";
	private static String GET_MSG_MSG = "正在初始化卡片，请稍候...";
	private static String WRITE_CARD_MSG = "正在写入数据，请稍候...";

	private static String WRITE_RCARD_MSG = "正在写入数据，请勿离开卡片...";

	private static String SAVE_BUY_DATA = "正在保存数据，请稍候...";
	private static String SUBMIT_ORDER_SCC_MSG = "提交订单成功";
	private static String INIT_CARD_FALIL = "初始化卡片失败";
	private static String WRITE_CARD_FALIL="卡片写入数据失败";
	private static String GET_WRITE_DATA_FALIL = "获取写卡信息失败";
	private static String GET_PAY_RESULT = "正在获取支付结果，请稍候...";
	private static String AUTO_REFUND_MSG = ",已执行自动退款";
	private static String WRITE_CARD_FAIL_MSG = "充值失败";
	/**
	 * Static decimal amount string set by payresult from writeCardMoney before any card step. The
	 * recharge tasks parse it as an int for the card command, and buyConfirmation left-pads it to
	 * ReloadAmt.
	 */
	private static String ParValue = "";

	/**
	 * Set to cardNo by initRechargeTask and later passed to payCompletion and to the offline
	 * record.
	 */
	private String creditCardNumber = "";
	/**
	 * Written by the recharge tasks, either from the card reply or from one of the fixed type
	 * constants.
	 */
	private String mainCardtype = "00";
	/**
	 * Last Ifblack flag from the submit response; it is null when that response could not be
	 * parsed.
	 */
	private String Ifblack = "0";
	/**
	 * Trade number kept from a successful submitOrder and reused in every payCompletion call.
	 */
	private String tradeno = "";

	/**
	 * Transaction counter: the card serial number (transSerialNumberNo) converted to decimal, plus
	 * one.
	 */
	private String sstimes = "";

	/**
	 * Reply returned by a successful card write, stored as the TAC code.
	 */
	private String taccode = "";

	/**
	 * Four characters of the card's initialisation reply (offsets 8 to 12), set only for UseType
	 * "1".
	 */
	private String transSerialNumberNo = "";

	/**
	 * Handle of the dialog opened by showDialog, so that dismissDialog can hide it.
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
		this.tradeno = no;
	}

	public String getTradeno() {
		return tradeno;
	}

	private ABaRecharge() {

	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ABaRecharge instance() {
		if (rechargeManager == null) {
			rechargeManager = new ABaRecharge();
		}
		return rechargeManager;
	}

	/**
	 * 提交订单
	 * @param context
	 * @param params
	 * @param submitOrderCallBack
     */
	public void submitOrder(final Context context, JSONObject params,
			final SubmitOrderCallBack submitOrderCallBack) {

		// Posts the order; the progress text is shown while the request runs, and each outcome
		// ends in exactly one callback, except logout.
		VolleyNetworkHelper.doPostResultJson(context,  ServiceUrlConstant.SUBMIT_ORDER_URL, params,
				BUBMIT_MSG, new PostResponseCallBack() {

					@Override
					public void SuccResponse(String result) {
						SubmitOrderResponse response = GsonTools.getData(result,
								SubmitOrderResponse.class);
						// A null response leaves Ifblack null, so the blacklist check fails and
						// the code falls into the null-response branch below.
						Ifblack = response != null ? response.Ifblack : null;
						// A blacklisted card is reported with code "9999" and the response before
						// the other fields are validated.
						if ("1".equals(Ifblack)) {

							submitOrderCallBack.result("9999",
									SUBMIT_ORDER_SCC_MSG, response);

						} else {

							if (response != null) {
								// An order is usable only when OrderId, OrderTime and CenterSeq
								// are all non-empty; otherwise the caller gets FAIL with the
								// data-exception text.
								if (StringUtils.isEmpty(response.OrderId)||StringUtils.isEmpty(response.OrderTime)||StringUtils.isEmpty(response.CenterSeq)) {
									ToastUtils.showToast(context, context.getString(R.string.data_exception),1);
									submitOrderCallBack.result(FAIL,
											context.getString(R.string.data_exception), null);
								} else {
									// Kept for payCompletion and the offline record later in the
									// flow.
									tradeno = response.Tradeno;
									submitOrderCallBack.result(SCC,
											SUBMIT_ORDER_SCC_MSG, response);
								}

							} else {
								ToastUtils.showToast(context, context.getString(R.string.data_exception),1);
								submitOrderCallBack.result(FAIL,
										context.getString(R.string.data_exception), null);
							}
						}

					}

					@Override
					public void ErrorResponse(String code, String msg) {
						
						ToastUtils.showToast(context, msg + "",1);
						submitOrderCallBack.result(FAIL, msg + "", null);

					}

					@Override
					public void NetErrorResponse() {
						ToastUtils.showToast(context,
								context.getString(R.string.net_err),1);
						submitOrderCallBack.result(FAIL,
								context.getString(R.string.net_err), null);
					}

					// A logout response produces no callback, so the caller receives no result in
					// that case.
					@Override
					public void LogoutResponse() {

					}
				}, true);
	}

	/**
	 * Builds the payment request from the order fields and posts it; the callback receives the
	 * parsed PayRequestResponse on success.
	 */
	public void payRequest(final Context context, String UserID,String Account,String Token, String ServiceId,
			String CenterSeq, String OrderId, int CouponId, String PayAmount,
			String Payment, final PayRequestCallBack applyPayCallBack) {
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("UserID", UserID);
		params.put("Account", Account);
		params.put("Token", Token);
		params.put("ServiceId", ServiceId);
		params.put("CenterSeq", CenterSeq);
		params.put("OrderId", OrderId);
		// A CouponId of -1 means no coupon, and the key is left out of the request.
		if (CouponId!=-1) {
		params.put("CouponId", CouponId+"");			
		}
		// 金额左补0至8位
		int size = PayAmount.length();
		// Number of zeros to prepend. For example, "1500" has length 4, so four zeros give
		// "00001500"; strings of 8 or more characters are left unchanged because the loop does not
		// run.
		int aa = 8-size;
		for(int k=0;k<aa;k++)
		{
			PayAmount = "0"+PayAmount;
			
		}
		params.put("PayAmount", PayAmount+"");
		params.put("Payment", Payment);
		// Local address over Wi-Fi, as returned by IpUtil.
		params.put("SpbillCreateIp",IpUtil.getLocalIpAddressWithWifi(context));
		params.put("ToThirdReload","");
		// The map is serialised with Gson and then parsed into the JSONObject that
		// VolleyNetworkHelper expects.
		Gson gson=new Gson();
		String json = gson.toJson(params);
		JSONObject JS = null;
		try {
			JS = new JSONObject(json);

		} catch (Exception e) {
			e.printStackTrace();
		}
		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_REQUEST_URL, JS,
				REQUEST_MSG, new PostResponseCallBack() {
					
					@Override
					public void SuccResponse(String result) {

						// Parsed with fastjson; any non-null object counts as success without
						// further field checks.
						PayRequestResponse response= JSON.parseObject(result, PayRequestResponse.class);
						if (response!=null) {
							applyPayCallBack.result(SCC, context.getString(R.string.data_exception),response);
						}else {
							ToastUtils.showToast(context, context.getString(R.string.data_exception),1);
							applyPayCallBack.result(FAIL, context.getString(R.string.data_exception),null);
						}
					}
					
					@Override
					public void NetErrorResponse() {
						
						ToastUtils.showToast(context,
								context.getString(R.string.net_err),1);
						applyPayCallBack.result(FAIL,
								context.getString(R.string.net_err), null);
					}
					
					@Override
					public void LogoutResponse() {

					}
					
					@Override
					public void ErrorResponse(String code, String msg) {
						
						ToastUtils.showToast(context, msg + "",1);
						applyPayCallBack.result(FAIL, msg + "", null);
					}
				}, true);
		
		
	}
	/**
	 * 支付结果
	 * @param context
	 * @param UserID
	 * @param Account
	 * @param Token
	 * @param CenterSeq
	 * @param OrderId
	 * @param Payment
	 * @param getPayresultCallBack
     */
	public void getPayresult(final Context context, String UserID, String Account,String Token, String CenterSeq, String OrderId, String Payment, final PayResultCallBack getPayresultCallBack) {
		// Asks the server whether the order has been paid and reports only the outcome; it does
		// not go on to write the card.
		Map<String,String> params = new HashMap<String,String>();
		params.put("UserID",UserID);
		params.put("Account", Account);
		params.put("Token", Token);
		params.put("CenterSeq", CenterSeq);
		params.put("OrderId", OrderId);
		params.put("Payment", Payment);
		// Sent as "0" here and in payresult.
		params.put("ToThirdPay","0");
		params.put("QueryWriteResult","");
		Gson gson=new Gson();
		String json = gson.toJson(params);
		JSONObject JS = null;
		try {
			JS = new JSONObject(json);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_RESULT_URL, JS,
				GET_PAY_RESULT, new PostResponseCallBack() {

					@Override
					public void SuccResponse(String result) {

						String code="";
						String msg ="";
						// A missing field or a parse failure leaves code empty, which falls into
						// the failure branch below.
						try {
							JSONObject jsonObject = new JSONObject(result);
							code = jsonObject.getString("RespCode");
							msg = jsonObject.getString("RespMsg");
						}catch (Exception e){
							code = "";
						}
						// Only RespCode "0000" counts as paid.
						if(!StringUtils.isEmpty(code)&&code.equals("0000")){
							getPayresultCallBack.result(SCC, msg, null);
						}else {
							if(StringUtils.isEmpty(msg)){
								// When the server sent no RespMsg, the progress text plus the
								// data-exception text is used as the message.
								msg = GET_PAY_RESULT + context.getString(R.string.data_exception);
							}
							getPayresultCallBack.result(FAIL, msg, null);
						}
					}

					@Override
					public void NetErrorResponse() {
						// Network errors return NET_ERR_FAIL without a toast, unlike the other
						// methods here.
						getPayresultCallBack.result(NET_ERR_FAIL,
								context.getString(R.string.net_err), null);
					}

					@Override
					public void LogoutResponse() {

					}

					@Override
					public void ErrorResponse(String code, String msg) {

						// A server error code equal to RCARD_WRITE_FAIL ("2222") is passed on as
						// REQUEST; every other code becomes FAIL.
						if (code.equals(RCARD_WRITE_FAIL)) {
							getPayresultCallBack.result(REQUEST, msg, null);
						} else {
							getPayresultCallBack.result(FAIL, msg, null);
						}
					}
				}, true);
	}
	/**
	 * 支付结果
	 * @param context
	 * @param UserID
	 * @param Account
	 * @param Token
	 * @param CenterSeq
	 * @param OrderId
	 * @param Payment
	 * @param rechargeCallBack
     */
	public void payresult(final Context context, final int serviceType,
			final String serviceId, final Tag tag, final String AID,
			final String cardNo, final String UserID, final String Account,
			final String Token, final String CenterSeq, final String OrderId,
			final String Payment, final String UseType, final String RecvAcc,final String writeCardMoney,final int failCount,final String paymentOrderId,
			final PayResultCallBack rechargeCallBack) {
		// Sends the same query as getPayresult, but on payment success it continues into the card
		// or gift step instead of returning.
		Map<String,String> params = new HashMap<String,String>();
		params.put("UserID",UserID);
		params.put("Account", Account);
		params.put("Token", Token);
		params.put("CenterSeq", CenterSeq);
		params.put("OrderId", OrderId);
		params.put("Payment", Payment);
		params.put("ToThirdPay","0");
		params.put("QueryWriteResult","");
		Gson gson=new Gson();
		String json = gson.toJson(params);
		JSONObject JS = null;
		try {
			JS = new JSONObject(json);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_RESULT_URL, JS,
				GET_PAY_RESULT, new PostResponseCallBack() {

					@Override
					public void SuccResponse(String result) {

						String code="";
						String msg ="";
						try {
							JSONObject jsonObject = new JSONObject(result);
							code = jsonObject.getString("RespCode");
							msg = jsonObject.getString("RespMsg");
						}catch (Exception e){
							code = "";
						}
						if(!StringUtils.isEmpty(code)&&code.equals("0000")){
							// A gift (UseType "2") skips card initialisation and goes straight to
							// buyConfirmation with an empty init response; cardNo is passed as the
							// serial id.
							if(UseType.equals("2")){
								// ParValue must be set before branching, because the recharge
								// tasks and buyConfirmation read it.
								ParValue=writeCardMoney;
								buyConfirmation(context, serviceType, serviceId, tag, AID, cardNo, UserID, Account, Token, CenterSeq, OrderId, Payment, UseType, RecvAcc, "", failCount, cardNo, rechargeCallBack);
							}else {
								ParValue=writeCardMoney;
								// This one service id is recharged on the server through
								// messRecharge, with Account passed both as account and as accId.
								if(serviceId.equals("68021001")){
									messRecharge(context, UserID, Account, Token, CenterSeq, OrderId, paymentOrderId, cardNo, Account, rechargeCallBack);
								}else {
									// Every other service id goes through card initialisation and
									// writing.
									initRechargeTask(context, serviceType, serviceId, tag, AID, cardNo, UserID, Account, Token, CenterSeq, OrderId, Payment, UseType, RecvAcc, failCount, rechargeCallBack);
								}

							}
						}else {
							if(StringUtils.isEmpty(msg)){
								msg = GET_PAY_RESULT + context.getString(R.string.data_exception);
							}
							rechargeCallBack.result(FAIL, msg, null);
						}

					}

					@Override
					public void NetErrorResponse() {
						ToastUtils.showToast(context,
								context.getString(R.string.net_err),1);
						rechargeCallBack.result(FAIL,
								context.getString(R.string.net_err), null);
					}

					@Override
					public void LogoutResponse() {

					}

					@Override
					public void ErrorResponse(String code, String msg) {
						ToastUtils.showToast(context, msg + "",1);
						// Same mapping as getPayresult: "2222" becomes REQUEST and anything else
						// becomes FAIL, both after a toast.
						if (code.equals(RCARD_WRITE_FAIL)) {
							rechargeCallBack.result(REQUEST,
									msg, null);
						} else {
							rechargeCallBack.result(FAIL, msg, null);
						}
					}
				}, true);
	}

	/**
	 * Posts a form request for a server-side recharge and then reports the order outcome through
	 * payCompletion.
	 */
	private void  messRecharge(final Context context, final String userID,final String account,final String token,final String centerSeq,final String orderId,final String paymentOrderId,final String vcardNo,final String accId,final PayResultCallBack payResultCallBack){
		Map<String, String> params = new HashMap<String, String>();

		params.put("paymentOrderId", paymentOrderId);
		params.put("vcardNo", vcardNo);
		params.put("accId", accId);
		VolleyNetworkHelper.doPostResultString(context,  ServiceUrlConstant.SERVICE_MESS_RECHARGE_DETAIL, params,
				"正在充值..", new PostResponseCallBack() {

					@Override
					public void SuccResponse(final String res) {
						// Balance "ye" defaults to 0 when the reply lacks it or cannot be parsed;
						// it is saved to preferences either way.
						int ye = 0;
						try{
							JSONObject jsonObject = new JSONObject(res);
							ye = jsonObject.getInt("ye");
						}catch (Exception e){
						}
						SharePersistent.savePerference(context,"ye",ye);
						String code = ABaRecharge.SCC;
						String msg = ABaRecharge.BUY_SCC;
						String orderState = ABaRecharge.BUY_SCC_CODE;
						// A successful reply reports SCC with success order state, using the
						// shared tradeno, creditCardNumber, sstimes and taccode as they stand.
						payCompletion(context, SAVE_BUY_DATA, false, true,userID, account,token, centerSeq, orderId, code, msg, orderState, tradeno, creditCardNumber, sstimes, taccode, payResultCallBack);

					}

					@Override
					public void ErrorResponse(String code, final String msg) {
						// A server error stores a balance of 0 and reports a failed order state
						// with the auto-refund message.
						SharePersistent.savePerference(context,"ye",0);
						String code1 = ABaRecharge.FAIL;
						String msg1 = WRITE_CARD_FALIL + AUTO_REFUND_MSG;
						String orderState1 = ABaRecharge.BUY_FAIL_CODE;
						payCompletion(context, SAVE_BUY_DATA, false,true, userID, account,token, centerSeq, orderId, code1, msg1, orderState1, tradeno, creditCardNumber, sstimes, taccode, payResultCallBack);
					}

					@Override
					public void NetErrorResponse() {
						// A network error skips payCompletion, so no order state is sent and
						// nothing is saved offline.
						payResultCallBack.result(FAIL,
								context.getString(R.string.net_err), null);
					}

					@Override
					public void LogoutResponse() {
					}
				}, true);
	}
	/**
	 * Records the card number and then picks the physical-card or SIM path by serviceType.
	 */
	private void initRechargeTask(final Context context, final int serviceType,
			final String serviceId, final Tag tag, final String aid,
			final String cardNo, final String userID, final String account,
			final String token, final String centerSeq, final String orderId,
			final String payment, final String useType, final String recvAcc,final int failCount,final PayResultCallBack rechargeCallBack) {
		creditCardNumber = cardNo;
		if (serviceType == 3) {
			// With serviceType 3 and no tag, the caller gets RCARD_WRITE_FAIL and no card or
			// network call is made.
			if (tag == null) {
				
				rechargeCallBack.result(RCARD_WRITE_FAIL,
						"卡片不在感应区域", null);
				
			} else {
				rCardRechargeTask(context, serviceType, serviceId, tag, aid,
						cardNo, userID, account, token, centerSeq, orderId,
						payment, useType, recvAcc,failCount,
						rechargeCallBack);
			}
		} else {
			simCardRechargeTask(context, serviceType, serviceId, tag, aid,
					cardNo, userID, account, token, centerSeq, orderId,payment, useType,
					recvAcc,rechargeCallBack,failCount);
		}
	}

	/**
	 * On a background thread, reads the card type and sends the initialisation command; on the
	 * main thread it then either retries, fails the order or continues to buyConfirmation.
	 */
	private void rCardRechargeTask(final Context context,
			final int serviceType, final String serviceId, final Tag tag,
			final String aid, final String cardNo, final String userID,
			final String account, final String token, final String centerSeq,
			final String orderId, final String payment, final String useType,
			final String recvAcc,final int failCount,
			final PayResultCallBack rechargeCallBack) {

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showDialog(context, GET_MSG_MSG);
			}

			@Override
			protected String doInBackground(Void... params) {
				try {
					try {
						//获取卡主类型
						String cardserial = ABaCpuCardReader.getInstance()
								.sendApduCommand(tag, serviceId, aid, GET_0005_FILE_NO);
						System.out.println("cardserial---卡主--->" + cardserial);
						// Any exception here, including a reply shorter than two characters, falls
						// back to the fixed whole-card type.
						mainCardtype = cardserial.substring(0, 2);
					} catch (Exception e) {
						mainCardtype = WHOLE_CARD_MAIN_CARD_TYPE;
					}
					// ParValue is parsed as decimal and converted by StringEncode.hex10To16String;
					// if the conversion returns "3E8", the padding below yields "000003E8".
					int mo = Integer.parseInt(ParValue);
					String money = StringEncode.hex10To16String(mo);

					// 金额左补0至8位
					int size = money.length();
					int aa = 8 - size;

					for (int k = 0; k < aa; k++) {
						money = "0" + money;
					}

					// The command is a fixed prefix, the 8-character amount and a fixed suffix;
					// the card's reply is passed to buyConfirmation as the init response.
					money = "805000020B01" + money + "000100000001";
					String s = ABaCpuCardWriter.getInstance().initRecharge(aid,
							money, tag);
					System.out.println("IC卡初始化返回数据---->" + s);
					if(!StringUtils.isEmptyNull(s)){
						return s;
					}
				} catch (Exception e) {
				}

				// Exceptions, including a non-numeric ParValue, and empty replies all produce "",
				// which onPostExecute treats as failure.
				return "";
			}

			@Override
			protected void onPostExecute(final String result) {
				super.onPostExecute(result);
				dismissDialog();
				if (result.equals("")) {
					// Attempts 0 and 1 return RCARD_WRITE_FAIL so the caller can retry; from
					// failCount 2 the order is closed as failed with RCARD_DISACCORD.
					if(failCount<2){
						rechargeCallBack.result(RCARD_WRITE_FAIL,
								"卡片充值初始化返回数据异常", null);
					}else {
						payCompletion(context, SAVE_BUY_DATA,
								false,true, userID, account,
								token, centerSeq, orderId,
								ABaRecharge.RCARD_DISACCORD,
								INIT_CARD_FALIL+AUTO_REFUND_MSG,
								ABaRecharge.BUY_FAIL_CODE, tradeno, creditCardNumber,
								sstimes, taccode, rechargeCallBack);
					}
				} else {
					String cardserialId="";
					try {
						// The tag's id, hex-encoded, becomes the card serial; any failure gives an
						// empty string instead of aborting.
						byte[] tagId = tag.getId();
						 cardserialId = HexCodec.hexEncode(tagId);
						if(StringUtils.isEmpty(cardserialId)){
							cardserialId="";
						}
					}catch (Exception e){
						cardserialId="";
					}
					buyConfirmation(context, serviceType, serviceId, tag,
							aid, cardNo, userID, account, token, centerSeq,
							orderId, payment, useType, recvAcc, result,failCount,cardserialId,
							rechargeCallBack);
				}
			}

		};

		task.execute();
	}

	/**
	 * Same initialisation as rCardRechargeTask, but through the SIM channel, and only when the
	 * card number stored on the SIM matches cardNo.
	 */
	private void simCardRechargeTask(final Context context,
			final int serviceType, final String serviceId,final Tag tag, final String aid,
			final String cardNo, final String userID, final String account,
			final String token, final String centerSeq, final String orderId,
			final String payment, final String useType, final String recvAcc,
			final PayResultCallBack rechargeCallBack,final int failCount) {

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showDialog(context, GET_MSG_MSG);
			}

			@Override
			protected String doInBackground(Void... params) {
				String  cardNO = "";
				try {
					// 读取卡号
					cardNO = SIMCardUtil.getInstance().sendApduCommand(aid,"00b0950c08");
				} catch (IOException e) {
				}
				String result = "";
				if(!StringUtils.isEmpty(cardNO)){
					// A card number that does not match the expected one also returns "", so the
					// order is failed rather than loading a different card.
					if(cardNO.equals(cardNo)){
						MyLog.print("虚拟卡充值---开始---cardNO--->"+cardNO);
						mainCardtype = VIRTUAL_CARD_MAIN_CARD_TYPE;
						MyLog.print("虚拟卡卡主类型-------"+mainCardtype);
						try {
							int mo = Integer.parseInt(ParValue);
							String money = StringEncode.hex10To16String(mo);

							// 金额左补0至8位
							int size = money.length();
							int aa = 8 - size;

							for (int k = 0; k < aa; k++) {
								money = "0" + money;
							}

							money = "805000020B01" + money + "000100000001";

							result = SIMCardUtil.getInstance().getInitrecharge(aid,money);
							System.out.println("AID:"+aid+"////apdu:"+money+"///result:"+result);

							if (!result.equals("")) {
								return result;
							}
						} catch (Exception e) {
						}
					}
				}

				return "";
			}

			@Override
			protected void onPostExecute(final String result) {
				super.onPostExecute(result);
				dismissDialog();
				// The SIM path has no retry branch: an empty result goes straight to payCompletion
				// with FAIL and a failed order state.
				if (result.equals("")) {
					payCompletion(context, SAVE_BUY_DATA,
							false,true, userID, account,
							token, centerSeq, orderId,
							ABaRecharge.FAIL,
							INIT_CARD_FALIL+AUTO_REFUND_MSG,
							ABaRecharge.BUY_FAIL_CODE, tradeno, creditCardNumber,
							sstimes, taccode, rechargeCallBack);
				} else {
					// cardNo stands in for the serial id here because the SIM path has no tag id.
					buyConfirmation(context, serviceType, serviceId,tag,
							aid, cardNo, userID, account, token, centerSeq,
							orderId, payment, useType, recvAcc, result,failCount,cardNo,
							rechargeCallBack);
				}
			}

		};

		task.execute();
	}

	/**
	 * 买票确认
	 * @param context
	 * @param service_type NFC读卡还是SIM卡
	 * @param serviceId
	 * @param tag
	 * @param AID
	 * @param cardNo
	 * @param UserID
	 * @param Account
	 * @param Token
	 * @param CenterSeq
	 * @param OrderId
	 * @param Payment
	 * @param UseType 1写卡2赠送
	 * @param RecvAcc 接收账号
	 * @param rechargeIninRes 充值初始化返回的数据
	 * @param failCount 请求失败的次数
	 * @param cardserialId
	 * @param rechargeCallBack
     */
	public void buyConfirmation(final Context context,final int service_type,final String serviceId,final Tag tag,final String AID, final String cardNo, final String UserID, final String Account,final String Token, final String CenterSeq, final String OrderId,final String Payment,final String UseType,final String RecvAcc,final String rechargeIninRes,
			final int failCount,final String cardserialId, final PayResultCallBack rechargeCallBack) {

		// Asks the server for the write data (card load) or confirms the gift, and routes every
		// outcome either to rechargeTask, to a callback or to payCompletion.
		GetServiceRequest mSGetServiceRequest = new GetServiceRequest();

		int size = ABaRecharge.ParValue.length();
		String va = ABaRecharge.ParValue;
		// ReloadAmt is ParValue left-padded to 8 characters, for example "500" becomes "00000500".
		int aa = 8 - size;

		for (int k = 0; k < aa; k++) {
			va = "0" + va;
		}

		// The init response is sliced at fixed offsets: balance 0-8, serial 8-12, key version
		// 12-14, algorithm 14-16, random 16-24 and MAC1 24-32. It must be at least 32 characters
		// long or substring throws.
		if (UseType.equals("1")) {
			String CardBalance = rechargeIninRes.substring(0, 8);
			String TransSerialNumber = rechargeIninRes.substring(8, 12);
			String KeyVer = rechargeIninRes.substring(12, 14);
			String AlgIdentify = rechargeIninRes.substring(14, 16);
			String CardRandom = rechargeIninRes.substring(16, 24);
			String MAC1 = rechargeIninRes.substring(24, 32);

			mSGetServiceRequest.CardId = cardNo;
			mSGetServiceRequest.CardBalance = CardBalance;
			mSGetServiceRequest.TransSerialNumber = TransSerialNumber;
			mSGetServiceRequest.KeyVer = KeyVer;
			mSGetServiceRequest.AlgIdentify = AlgIdentify;
			mSGetServiceRequest.CardRandom = CardRandom;
			mSGetServiceRequest.MAC1 = MAC1;
			// Saved for getRechargeOver, which turns it into sstimes after the write or on
			// failure.
			this.transSerialNumberNo = TransSerialNumber;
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
		mSGetServiceRequest.ReloadAmt = va;

		Gson gson=new Gson();
		String json = gson.toJson(mSGetServiceRequest);
		JSONObject JS = null;
		try {
			JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_CONFIRM_URL, JS,
				BUY_MSG, new PostResponseCallBack() {

					@Override
					public void SuccResponse(String result) {
						MyLog.print("阿坝虚拟卡实体卡充值获取充值mac接口返回---"+result);
						if(UseType.equals(ONE)){
							String mac="";
							String TransTime="";
							try {
								JSONObject jsonObject = new JSONObject(result);
								mac = jsonObject.getString("MAC2");
								TransTime = jsonObject.getString("TransTime");
							}catch (Exception e){
							}
							// Both MAC2 and TransTime are required to write the card; the command
							// is a fixed prefix, then TransTime, then MAC2.
							if(!StringUtils.isEmpty(mac)&&!StringUtils.isEmpty(TransTime)){
								mac ="805200000B"+ TransTime
										+ mac;
								buyTime= TransTime;
								rechargeTask(context, service_type, serviceId, tag,  AID, UserID, Account, Token, CenterSeq, OrderId, mac,rechargeCallBack,failCount);
							}else {
								ToastUtils.showToast(context, context.getString(R.string.data_exception),1);
								// Missing write data follows the same retry rule as the card
								// steps: RCARD_WRITE_FAIL while failCount is below 2, otherwise
								// the order is closed as failed.
								if(failCount<2){
									rechargeCallBack.result(RCARD_WRITE_FAIL,
											"服务器返回MAC2为空值", null);
								}else {
									payCompletion(context, SAVE_BUY_DATA,
											false,true, UserID, Account,
											Token, CenterSeq, OrderId,
											ABaRecharge.FAIL,
											GET_WRITE_DATA_FALIL+AUTO_REFUND_MSG,
											ABaRecharge.BUY_FAIL_CODE, tradeno, creditCardNumber,
											sstimes, taccode, rechargeCallBack);
								}
							}
						}else {
							String RTNMSG;
							try {
								JSONObject jsonObject = new JSONObject(result);
								RTNMSG = jsonObject.getString("RTNMSG");
								buyTime = jsonObject.getString("TransTime");
							}catch (Exception e){
								RTNMSG = "";
							}
							// A missing or empty RTNMSG falls back to the gift-success text; a
							// gift reply without TransTime leaves buyTime unchanged.
							if(RTNMSG==null||RTNMSG.equals("")){
								RTNMSG = COMPLIMENTARY_SCC;
							}
							rechargeCallBack.result(SCC, RTNMSG, null);
						}
					}

					@Override
					public void NetErrorResponse() {

						ToastUtils.showToast(context,
								context.getString(R.string.net_err),1);
						if(UseType.equals(ONE)){
							// sstimes is the decimal serial number plus one; this throws
							// NumberFormatException if the stored serial cannot be parsed.
							sstimes = getRechargeOver(AID, tag, service_type,false);
							sstimes = "" + (Integer.parseInt(sstimes) + 1);
							payCompletion(context, SAVE_BUY_DATA,
									false,true, UserID, Account,
									Token, CenterSeq, OrderId,
									ABaRecharge.FAIL,
									GET_WRITE_DATA_FALIL+AUTO_REFUND_MSG,
									ABaRecharge.BUY_FAIL_CODE, tradeno, creditCardNumber,
									sstimes, taccode, rechargeCallBack);
						}else {
							// A gift that failed on the network is stored locally, with the card
							// and service fields, before FAIL is reported.
							saveUploadGiveTicketResult(context, service_type, serviceId, AID, cardNo, UserID, Account, Token, CenterSeq, OrderId, Payment, RecvAcc);
							rechargeCallBack.result(FAIL, context.getString(R.string.net_err),
									null);
						}

					}

					@Override
					public void LogoutResponse() {

					}

					@Override
					public void ErrorResponse(String code, String msg) {
						
						ToastUtils.showToast(context, msg + "",1);
						// A server error for a card load closes the order as failed, while a gift
						// error is only reported and not stored.
						if(UseType.equals(ONE)){
							sstimes = getRechargeOver(AID, tag, service_type,false);
							sstimes = "" + (Integer.parseInt(sstimes) + 1);
							payCompletion(context, SAVE_BUY_DATA,
									false,true, UserID, Account,
									Token, CenterSeq, OrderId,
									ABaRecharge.FAIL,
									GET_WRITE_DATA_FALIL+AUTO_REFUND_MSG,
									ABaRecharge.BUY_FAIL_CODE, tradeno, creditCardNumber,
									sstimes, taccode, rechargeCallBack);
						}else {
							rechargeCallBack.result(FAIL, msg + "",
									null);
						}

					}
				}, true);

	}

	/**
	 * Sends the write command to the card or SIM in the background, then on the main thread
	 * derives sstimes and taccode and closes the order.
	 */
	private void rechargeTask(final Context context, final int serviceType,
			final String serviceId, final Tag tag, final String AID,
			final String userID, final String account, final String token, final String centerSeq, final String orderId,final String mac,
			final PayResultCallBack rechargeCallBack,final int failCount) {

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
				// s starts as FAIL, so an exception during the write leaves that value in place.
				String s = FAIL;
				try {
					if (serviceType == 3) {
						s = ABaCpuCardWriter.getInstance().Recharge(AID, mac,
								tag);
					} else {
						s = SIMCardUtil.getInstance().recharge(mac);
					}

				} catch (Exception e) {
				}

				return s;
			}

			@Override
			protected void onPostExecute(final String result) {
				super.onPostExecute(result);
				// The SIM channel is closed after the write, whatever the result.
				if (serviceType != 3) {
					SIMCardUtil.getInstance().closeChannel();
				}
				boolean falg = true;
				// A null result or one equal to SIMCardUtil.FAIL counts as a failed write.
				if (result == null || result.equals(SIMCardUtil.FAIL)) {
					falg = false;
				}
				sstimes = getRechargeOver(AID, tag, serviceType,falg);
				dismissDialog();
				String code = SCC;
				String msg = BUY_SCC;
				String orderState = BUY_SCC_CODE;
				if (result == null || result.equals(SIMCardUtil.FAIL)) {
					 code = ABaRecharge.FAIL;
					msg = WRITE_CARD_FALIL + AUTO_REFUND_MSG;
					 orderState = BUY_FAIL_CODE;
					// One is added to the decimal serial number; if getRechargeOver returns "10",
					// sstimes becomes "11".
					sstimes = "" + (Integer.parseInt(sstimes) + 1);
					// A failed physical-card write records operation state 3 and uses the retry
					// rule on failCount; a failed SIM write closes the order at once.
					if (serviceType == 3) {
						CardOperationResultManager.getInstance().saveCardOperationState(context, serviceId, 3, "");
						if(failCount<2){
							rechargeCallBack.result(ABaRecharge.RCARD_WRITE_FAIL,
									WRITE_CARD_FAIL_MSG, null);
						}else {
							payCompletion(context, SAVE_BUY_DATA,
									false,true, userID, account,
									token, centerSeq, orderId,
									code, msg, orderState, tradeno, creditCardNumber,
									sstimes, taccode, rechargeCallBack);
						}
					}else {
						payCompletion(context, SAVE_BUY_DATA,
								false,true, userID, account,
								token, centerSeq, orderId,
								code, msg, orderState, tradeno, creditCardNumber,
								sstimes, taccode, rechargeCallBack);
					}
				} else {
					sstimes = "" + (Integer.parseInt(sstimes) + 1);
					// The card's reply to a successful write is kept as the TAC code and sent into
					// payCompletion and the offline record.
					taccode = result;
					if (serviceType == 3) {
						// A successful physical-card write records operation state 4 before the
						// order is completed.
						CardOperationResultManager.getInstance().saveCardOperationState(context, serviceId,4,"");
					}
					payCompletion(context, SAVE_BUY_DATA,
							false,true, userID, account,
							token, centerSeq, orderId,
							code, msg, orderState, tradeno, creditCardNumber,
							sstimes, taccode, rechargeCallBack);
				}
			}

		};

		task.execute();
	}

	/**
	 * Uses only transSerialNumberNo; aid, tag, serviceType and falg do not affect the result. If
	 * the hex-to-decimal conversion throws, the raw stored value is returned.
	 */
	private String getRechargeOver(String aid, Tag tag, int serviceType,boolean falg) {

		String taccount = transSerialNumberNo;
		try {
			taccount = StringEncode.hex16To10String(transSerialNumberNo);
		} catch (Exception e) {

		}

		return taccount;
	}

	/**
	 * Reports the final order state to the server and always ends with the given code passed to
	 * the callback, whatever the server answers. tradeno, creditCardNumber, sstimes and taccode
	 * are not in the request; they are used only for the offline record.
	 */
	public void payCompletion(final Context context,final String dialogMsg,boolean isGetResMsg,boolean isShow, final String userID, final String account,
			final String token, final String centerSeq, final String orderId, final String code,
			final String msg, final String orderState, final String tradeno, final String creditCardNumber,
			final String sstimes, final String taccode,
			final PayResultCallBack rechargeCallBack) {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("UserID", userID);
		params.put("Account", account);
		params.put("Token", token);
		// RqstType, RequestSource and the empty fields are fixed values sent with every
		// completion.
		params.put("RqstType", "2");
		params.put("CenterSeq", centerSeq);
		params.put("OrderId", orderId);
		params.put("OrderState", orderState);
		params.put("RequestSource", "0000");
		params.put("User_number", "");
		params.put("Balance", "");
		params.put("Ph_card_no", "");
		params.put("Posseq", "");
		Gson gson=new Gson();
		String json = gson.toJson(params);
		JSONObject JS = null;
		try {
			JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String s = dialogMsg;
		// When isShow is false, an empty message is passed in place of the progress text.
		if(!isShow){
			s = "";
		}

		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_COMPLETION_URL, JS,
				s, new PostResponseCallBack() {

					@Override
					public void SuccResponse(String result) {
						// Any server reply clears the stored abnormal-transaction record.
						SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
						// The server's RTNMSG replaces the local message when it is present; on
						// success the callback also receives orderId.
						String resMsg = msg ;
						try {
							JSONObject jsnobject = new JSONObject(result);
							resMsg = jsnobject.getString("RTNMSG");
						} catch (Exception e) {
						}
						rechargeCallBack.result(code,
								resMsg, orderId);
					}

					@Override
					public void NetErrorResponse() {

						ToastUtils.showToast(context,
								context.getString(R.string.net_err),1);
						SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
						// On a network failure the completion is queued locally through
						// saveUploadBuyResult so it can be uploaded later.
						saveUploadBuyResult(context,userID,account,token,centerSeq,orderId,orderState,tradeno,creditCardNumber,sstimes,taccode);
						rechargeCallBack.result(code,
								context.getString(R.string.net_err), null);
					}

					@Override
					public void LogoutResponse() {

					}

					@Override
					public void ErrorResponse(String coded, String message) {
						
						ToastUtils.showToast(context, message + "",1);
						SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
						// On a server error the callback still gets the caller's code, with the
						// server's message and no order id.
						rechargeCallBack.result(code, message,
								null);

					}
				}, true);

	}
	/**
	 * Copies the completion fields into one UploadBuyResult row and inserts it through its DAO.
	 */
	public void saveUploadBuyResult(Context context,String userID, String account,
											  String token, String centerSeq, String orderId, String orderState,
											  String tradeno, String creditCardNumber, String sstimes, String taccode){
		UploadBuyResult uploadBuyResult =new UploadBuyResult();
		uploadBuyResult.setUserID(userID);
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
	 * Stores everything needed to resend a gift confirmation, including service type, AID and card
	 * number, as one row.
	 */
	public void saveUploadGiveTicketResult(Context context,int service_type,String service_id,String aid,String cardNo,String userID, String account,
											  String token, String centerSeq, String orderId, String payment, String recvAcc){
		UploadGiveTicketResult uploadBuyResult =new UploadGiveTicketResult();
		uploadBuyResult.setUserID(userID);
		uploadBuyResult.setAccount(account);
		uploadBuyResult.setToken(token);
		uploadBuyResult.setCenterSeq(centerSeq);
		uploadBuyResult.setOrderId(orderId);
		uploadBuyResult.setPayment(payment);
		uploadBuyResult.setRecvAcc(recvAcc);
		uploadBuyResult.setService_type(service_type);
		uploadBuyResult.setAid(aid);
		uploadBuyResult.setCardNo(cardNo);
		uploadBuyResult.setService_id(service_id);

		UploadGiveTicketResultDao.getInstance(context).addOneData(uploadBuyResult);
	}



	/**
	 * Only the most recent dialog is tracked, so opening a second dialog before dismissing
	 * replaces the handle.
	 */
	private void showDialog(Context context, String msg) {
		m_customProgrssDialog = ProgressDialogUtils.showCustomProgrssDialog(context, msg,true);
	}

	private void dismissDialog() {
		ProgressDialogUtils.hideCustomProgressDialog(m_customProgrssDialog);

	}

}
