/*
 * Runs a transit card recharge for one order. submitOrder and payRequest create and pay the order,
 * and payresult checks the payment result. Unless UseType is "2", the card is then initialised,
 * either over NFC (service type 3) or through the SIM. A three-step exchange with the reload
 * service follows (RqstStep 1, 2 and 3), and an AsyncTask writes the server's answer to the card
 * after step 1 and again after step 3. On the UseType "1" path, a failure after payment either
 * returns RCARD_WRITE_FAIL to the caller while failCount is below 2, or ends in payCompletion with
 * order state "1". The singleton holds the order's trade number, sequence, TAC, init counter and
 * the static ParValue in fields that later steps read, and each new order overwrites them.
 */
package com.pelberex.onekiss.city.yibin;

import android.content.Context;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.common.uitl.StringUtils;
import com.pelberex.onekiss.R;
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
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance carries the per-order fields between network callbacks and card tasks, so
 * callers reach it only through instance().
 */
public class YBRecharge {

	private String Ifblack = "0"; // 黑名单
	public static final String BLACK_LIST_CARD_CODE = "9999"; // 黑名单默认code

	private String tradeno = "";// 资源交易号
	private String sstimes = "";// 卡片SAM卡的终端交易号
	private String taccode = "";// 电子钱包充值mac2，可以清算的凭证
	public static final int MSG_WHAT = 0x1000;
	/**
	 * The card's transaction counter, cut from characters 8 to 12 of the init reply in
	 * buyConfirmation; getRechargeOver derives every later sstimes value from it.
	 */
	private String transSerialNumberNo = "";

	public static String TOW = "2";// 代表圈卡转账
	public static String ONE = "1";// 直接圈存购买车票
	/**
	 * These two codes also serve as the ReloadResult sent in step 2 and the OrderState sent by
	 * payCompletion; transferConfirm treats "1" as the signal to refund.
	 */
	public static String BUY_SCC_CODE = "0";// 圈存购买交易，购买圈存成功、购买确认报文发送失败
	public static String BUY_FAIL_CODE = "1";// 圈存失败，同时需要发起退款操作。
	public static String BLACK_LIST_CARD = "1";// 黑名单标识
	/**
	 * Result code passed to callbacks on success; getPayresult and payresult also compare the
	 * server's RespCode against it.
	 */
	public static String SCC = "0000";
	public static String FAIL = "1111";
	/** R卡写卡失败 */
	public static String RCARD_WRITE_FAIL = "2222";
	/** 按充值金额卡内数据不一致 */
	public static String RCARD_DISACCORD = "3333";

	/**
	 * Only getPayresult reports this code, which lets its caller tell a network failure from a
	 * refused payment.
	 */
	public static String NET_ERR_FAIL = "-1";
	private static String COMPLIMENTARY_SCC = "您已赠送成功!";
	public static String BUY_SCC = "购票成功";
	public static String RECHARGE_SCC = "充值成功";
	private static String BUY_FAIL = "购票失败";
	private static String BUY_MSG = "正在购买，请稍候...";
	private static String BUBMIT_MSG = "提交订单中，请稍候...";
	private static String REQUEST_MSG = "支付请求中，请稍候...";

	/**
	 * Command sent to the NFC card before initialisation; the first two characters of its reply
	 * become mainCardtype.
	 */
	private static final String GET_0005_FILE_NO = "00B0850012";

	private static String WHOLE_CARD_MAIN_CARD_TYPE = "99";// 一卡通，读卡主类型失败时的默认值
	private static String VIRTUAL_CARD_MAIN_CARD_TYPE = "30";// 虚拟卡类型

	private static String GET_MSG_MSG = "正在初始化卡片，请稍候...";
	private static String WRITE_CARD_MSG = "正在写入数据，请稍候...";
	private static String WRITE_RCARD_MSG = "正在写入数据，请勿离开卡片...";
	private static String SAVE_BUY_DATA = "正在保存数据，请稍候...";
	private static String SUBMIT_ORDER_SCC_MSG = "提交订单成功";

	private static String INIT_CARD_FALIL = "初始化卡片失败";
	private static String WRITE_CARD_FALIL = "卡片写入数据失败";
	private static String GET_WRITE_DATA_FALIL = "获取写卡信息失败";
	private static String GET_PAY_RESULT = "正在获取支付结果，请稍候...";
	private static String AUTO_REFUND_MSG = ",已执行自动退款";

	private static String WRITE_CARD_FAIL_MSG = "充值失败";

	private String mainCardtype = "00";// 卡主类型
	private String creditCardNumber = "";// 外部用户圈存卡号，这里即是交通卡的卡内码。

	private static YBRecharge rechargeManager = null;
	/**
	 * Only the most recently shown dialog is tracked, so dismissDialog hides that one.
	 */
	private SFProgrssDialog m_customProgrssDialog = null;
	/**
	 * The recharge amount is a decimal string. payresult sets it on both UseType paths, and
	 * the card-init tasks and buyConfirmation read it later.
	 */
	private static String ParValue="";

	private YBRecharge() {

	}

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

	/**
	 * Synchronized, so threads calling at the same time get the same object, which is created on
	 * the first call.
	 */
	public synchronized static YBRecharge instance() {
		if (rechargeManager == null) {
			rechargeManager = new YBRecharge();
		}
		return rechargeManager;
	}

	/**
	 * Posts the order and hands the parsed SubmitOrderResponse to the callback; every failure
	 * branch also shows a toast before calling back with FAIL.
	 */
	public void submitOrder(final Context context, JSONObject jsonObject, final SubmitOrderCallBack submitOrderCallBack) {

		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.SUBMIT_ORDER_URL, jsonObject, BUBMIT_MSG,
				new VolleyNetworkHelper.PostResponseCallBack() {

					@Override
					public void SuccResponse(String result) {
						SubmitOrderResponse response = GsonTools.getData(result, SubmitOrderResponse.class);
						// A null response leaves Ifblack null, which fails the blacklist check and
						// drops into the data-exception branch below.
						Ifblack = response != null ? response.Ifblack : null;
						// A blacklisted card reports code 9999 together with the submit-success
						// message, and the order fields are not checked.
						if (BLACK_LIST_CARD.equals(Ifblack)) {
							submitOrderCallBack.result(BLACK_LIST_CARD_CODE, SUBMIT_ORDER_SCC_MSG, response);
							return;
						}
						// OrderId, OrderTime and CenterSeq must all be non-empty; Tradeno is not
						// checked, but it is kept because payCompletion and the upload record send
						// it.
						if (response != null && !StringUtils.isEmpty(response.OrderId)
								&& !StringUtils.isEmpty(response.OrderTime) && !StringUtils.isEmpty(response.CenterSeq)) {
							tradeno = response.Tradeno;
							submitOrderCallBack.result(SCC, SUBMIT_ORDER_SCC_MSG, response);
						} else {
							ToastUtils.showToast(context, context.getString(R.string.data_exception), Toast.LENGTH_LONG);
							submitOrderCallBack.result(FAIL, context.getString(R.string.data_exception), null);
						}
					}

					@Override
					public void ErrorResponse(String code, String msg) {
						ToastUtils.showToast(context, msg + "", Toast.LENGTH_LONG);
						submitOrderCallBack.result(FAIL, msg + "", null);
					}

					@Override
					public void NetErrorResponse() {
						ToastUtils.showToast(context, context.getString(R.string.net_err), Toast.LENGTH_LONG);
						submitOrderCallBack.result(FAIL, context.getString(R.string.net_err), null);
					}

					// A logout response triggers no callback, so the caller gets no result from
					// this call.
					@Override
					public void LogoutResponse() {
					}
				}, true);
	}

	/**
	 * Builds the payment request for an order that has already been submitted and reports SCC
	 * together with the parsed response.
	 */
	public void payRequest(final Context context, final String UserID, final String Account, final String Token,
			final String ServiceId, final String CenterSeq, final String OrderId, final int CouponId,
			 String PayAmount, final String Payment, final PayRequestCallBack applyPayCallBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", UserID);
		params.put("Account", Account);
		params.put("Token", Token);
		params.put("ServiceId", ServiceId);
		params.put("CenterSeq", CenterSeq);
		params.put("OrderId", OrderId);
		// A CouponId of -1 means no coupon, so the key is left out instead of being sent as "-1".
		if (CouponId != -1) {
			params.put("CouponId", CouponId + "");
		}
		// Left-pads the amount with zeros to 8 characters, e.g. "1500" becomes "00001500"; an
		// amount of 8 or more characters makes size1 zero or negative and is sent unchanged.
		int size = PayAmount.length();
		int size1 = 8-size;
		for (int i = 0; i < size1; i++) {
			PayAmount = "0" + PayAmount;
		}
		params.put("PayAmount", PayAmount+"");
		params.put("Payment", Payment);
		params.put("SpbillCreateIp", IpUtil.getLocalIpAddressWithWifi(context));
		params.put("ToThirdReload", "");
		// The map is turned into JSON text with Gson and then parsed into a JSONObject for
		// doPostResultJson; if parsing fails, JS stays null.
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
						PayRequestResponse response = JSON.parseObject(result, PayRequestResponse.class);
						
						// Any non-null parsed response counts as success; none of its fields are
						// checked here.
						if (response != null) {
							applyPayCallBack.result(SCC, context.getString(R.string.data_exception), response);
						} else {
							ToastUtils.showToast(context, context.getString(R.string.data_exception),
									Toast.LENGTH_LONG);
							applyPayCallBack.result(FAIL, context.getString(R.string.data_exception), null);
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
	 * Queries the payment result and only reports it; payresult sends the same request and then
	 * continues to the card steps.
	 */
	public void getPayresult(final Context context, final String UserID, final String Account, final String Token,
			final String CenterSeq, final String OrderId, final String Payment,
			final PayResultCallBack getPayresultCallBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", UserID);
		params.put("Account", Account);
		params.put("Token", Token);
		params.put("CenterSeq", CenterSeq);
		params.put("OrderId", OrderId);
		params.put("Payment", Payment);
		params.put("ToThirdPay", "0");
		params.put("QueryWriteResult", "");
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
						String RespCode = "";
						String RespMsg = "";
						// getString throws if either key is missing, and the catch resets RespCode
						// to empty; so a RespCode of "0000" without a RespMsg still ends as a
						// failure.
						try {
							JSONObject jsonObject = new JSONObject(result);
							RespCode = jsonObject.getString("RespCode");
							RespMsg = jsonObject.getString("RespMsg");
						} catch (Exception e) {
							RespCode = "";
						}
						if (!StringUtils.isEmpty(RespCode) && RespCode.equals(SCC)) {
							getPayresultCallBack.result(SCC, RespMsg, null);
						} else {
							// When the server gave no message, the progress text plus the
							// data-exception text is reported instead.
							if (StringUtils.isEmpty(RespMsg)) {
								RespMsg = GET_PAY_RESULT + context.getString(R.string.data_exception);
							}
							getPayresultCallBack.result(FAIL, RespMsg, null);
						}
					}

					@Override
					public void ErrorResponse(String code, String msg) {
						getPayresultCallBack.result(FAIL, msg, null);
					}

					@Override
					public void NetErrorResponse() {
						getPayresultCallBack.result(NET_ERR_FAIL, context.getString(R.string.net_err), null);
					}

					@Override
					public void LogoutResponse() {
					}
				}, true);
	}

	/**
	 * Confirms payment with the server and, if RespCode is "0000", starts writing the paid amount
	 * to the card; writeCardMoney becomes ParValue for every later step.
	 */
	public void payresult(final Context context, final int serviceType, final String serviceId, final Tag tag,
			final String AID, final String cardNo, final String UserID, final String Account, final String Token,
			final String CenterSeq, final String OrderId, final String Payment, final String UseType,
			final String RecvAcc, final String writeCardMoney,final int failCount,
			final PayResultCallBack rechargeCallBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", UserID);
		params.put("Account", Account);
		params.put("Token", Token);
		params.put("CenterSeq", CenterSeq);
		params.put("OrderId", OrderId);
		params.put("Payment", Payment);
		params.put("ToThirdPay", "0");
		params.put("QueryWriteResult", "");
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
						String RespCode = "";
						String RespMsg = "";
						try {
							JSONObject jsonObject = new JSONObject(result);
							RespCode = jsonObject.getString("RespCode");
							RespMsg = jsonObject.getString("RespMsg");
						} catch (Exception e) {
							RespCode = "";
						}
						if (!StringUtils.isEmpty(RespCode) && RespCode.equals(SCC)) {
							// UseType "2" skips card initialisation and goes straight to step 1,
							// with an empty init reply and the card number as cardserialId; every
							// other UseType initialises the card first. ParValue is set before
							// each branch because both branches read it.
							if (UseType.equals(TOW)) {
								ParValue = writeCardMoney;
								buyConfirmation(context, serviceType, serviceId, tag, AID, cardNo, UserID, Account,
										Token, CenterSeq, OrderId, Payment, UseType, RecvAcc, "",failCount,
										cardNo, rechargeCallBack);
							} else {
								ParValue = writeCardMoney;
								initRechargeTask(context, serviceType, serviceId, tag, AID, cardNo, UserID, Account,
										Token, CenterSeq, OrderId, Payment, UseType, RecvAcc,failCount,
										rechargeCallBack);
							}
						} else {
							if (StringUtils.isEmpty(RespMsg)) {
								RespMsg = GET_PAY_RESULT + context.getString(R.string.data_exception);
							}
							rechargeCallBack.result(FAIL, RespMsg, null);
						}
					}

					@Override
					public void ErrorResponse(String code, String msg) {
						ToastUtils.showToast(context, msg + "", Toast.LENGTH_LONG);
						rechargeCallBack.result(FAIL, msg, null);
					}

					@Override
					public void NetErrorResponse() {
						ToastUtils.showToast(context, context.getString(R.string.net_err), Toast.LENGTH_LONG);
						rechargeCallBack.result(FAIL, context.getString(R.string.net_err), null);
					}

					@Override
					public void LogoutResponse() {
					}
				}, true);
	}

	/**
	 * Picks the card channel for initialisation by service type.
	 */
	private void initRechargeTask(Context context,int service_type, String service_id, Tag t, String aid, String cardNo,
			String UserID, String Account, String Token, String CenterSeq, String OrderId, String Payment,
			String UseType, String RecvAcc, int failCount,PayResultCallBack rechargeCallBack) {
		// Stored so that payCompletion and the upload record carry this card number.
		creditCardNumber = cardNo;
		// Service type 3 talks to the card through the NFC Tag, so a null tag returns
		// RCARD_WRITE_FAIL before any card I/O.
		if (service_type == 3) {
			if (t == null) {
				rechargeCallBack.result(RCARD_WRITE_FAIL, "卡片不在感应区域", null);
			} else {
				rCardRechargeTask(context,service_type, service_id, t, aid, cardNo, UserID, Account, Token, CenterSeq,
						OrderId, Payment, UseType, RecvAcc, failCount,rechargeCallBack);
			}
		} else {
			// Every other service type goes through the SIM applet selected by AID.
			simCardRechargeTask(context,service_type, service_id, t, aid, cardNo, UserID, Account, Token, CenterSeq,
					OrderId, Payment, UseType, RecvAcc, rechargeCallBack, failCount);
		}
	}

	/**
	 * Initialises an NFC card for loading on a background thread; a non-empty reply moves on to
	 * step 1, and an empty one means the initialisation failed.
	 */
	private void rCardRechargeTask(final Context context,final int serviceType, final String serviceId, final Tag tag,
			final String aid, final String cardNo, final String UserID, final String Account, final String Token,
			final String CenterSeq, final String OrderId, final String Payment, final String UseType,
			final String RecvAcc,final int failCount, final PayResultCallBack rechargeCallBack) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showDialog(context, GET_MSG_MSG);
			}

			@Override
			protected String doInBackground(Void... args) {
				int mo = -1;
				String money = "";
				try {

					String cardserial = "";
					// A failed read, or a reply shorter than two characters, throws into the
					// catch, which sets the default main type.
					try {
						cardserial = YBCpuCardReader.getInstance().sendApduCommand(tag, serviceId, aid,
								GET_0005_FILE_NO);
						System.out.println("cardserial---卡主--->" + cardserial);
						mainCardtype = cardserial.substring(0, 2);
					} catch (Exception e) {
						// 读回数据为空时，卡主使用默认值
						mainCardtype = WHOLE_CARD_MAIN_CARD_TYPE;
					}
					// ParValue is parsed as a decimal integer; an empty or non-numeric value
					// throws, and the task returns empty, which counts as an init failure.
					mo = Integer.parseInt(ParValue);
					money = StringEncode.hex10To16String(mo);

					// The converted amount is left-padded to 8 characters to fill its fixed place
					// in the command, e.g. a 3-character result gets five leading zeros; a result
					// longer than 8 is not cut.
					int size = money.length();
					int len = 8 - size;
					if (size < 8) {
						for (int i = 0; i < len; i++) {
							money = "0" + money;
						}
					}

					// The padded amount is spliced into a fixed command. The card's reply is what
					// buyConfirmation later splits into balance, counter, key version, algorithm,
					// random and MAC1.
					String apdu = "805000020B01" + money + "000100000001";
					cardserial = YBCpuCardWriter.getInstance().initRecharge(aid, apdu, tag);
					System.out.println("IC卡初始化返回数据---->" + cardserial);
					if (!StringUtils.isEmptyNull(cardserial)) {
						return cardserial;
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
				// An empty result means the initialisation failed. While failCount is below 2, the
				// caller gets RCARD_WRITE_FAIL and no refund is sent. Once failCount reaches 2,
				// the order is completed with state "1" and code RCARD_DISACCORD.
				if (result.equals("")) {
					if (failCount < 2) {
						rechargeCallBack.result(RCARD_WRITE_FAIL, "卡片充值初始化返回数据异常", null);
					} else {
						payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token, CenterSeq, OrderId,
								RCARD_DISACCORD, INIT_CARD_FALIL + AUTO_REFUND_MSG,
								BUY_FAIL_CODE, tradeno, creditCardNumber, sstimes, taccode, rechargeCallBack);
					}
				} else {
					// The tag ID in hex becomes cardserialId; it stays empty if the ID cannot be
					// read.
					String cardserialId = "";
					try {
						byte[] tagId = tag.getId();
						cardserialId = HexCodec.hexEncode(tagId);
						if (StringUtils.isEmpty(cardserialId)) {
							cardserialId = "";
						}
					} catch (Exception e) {
					}
					buyConfirmation(context,serviceType, serviceId, tag, aid, cardNo, UserID, Account, Token, CenterSeq,
							OrderId, Payment, UseType, RecvAcc, result, failCount,
							cardserialId, rechargeCallBack);
				}
			}
		};
		task.execute();
	}

	/**
	 * Initialises the SIM card for loading on a background thread, but only after checking that
	 * the SIM holds the card number of the order.
	 */
	private void simCardRechargeTask(final Context context, final int serviceType, final String serviceId, final Tag tag,
			final String aid, String cardNo, final String UserID, final String Account, final String Token,
			final String CenterSeq, final String OrderId, final String Payment, final String UseType,
			final String RecvAcc, final PayResultCallBack rechargeCallBack,final int failCount) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showDialog(context, GET_MSG_MSG);
			}

			@Override
			protected String doInBackground(Void... args) {
				String cardNO = "";
				try {
					// An IOException while reading leaves cardNO empty.
					cardNO = SIMCardUtil.getInstance().sendApduCommand(aid, "00b0950c08");
				} catch (IOException e) {
				}
				// A mismatched or empty card number skips initialisation and returns empty.
				if (!StringUtils.isEmpty(cardNO) && cardNO.equals(cardNo)) {
					MyLog.print("宜宾虚拟卡充值---开始---cardNO--->" + cardNO);
					// A SIM card always takes the virtual-card main type.
					mainCardtype = VIRTUAL_CARD_MAIN_CARD_TYPE;
					MyLog.print("虚拟卡卡主类型-------" + mainCardtype);
					try {
						int mo = -1;
						String money = "";

						// The amount is converted and padded exactly as on the NFC path.
						mo = Integer.parseInt(ParValue);
						money = StringEncode.hex10To16String(mo);

						int size = money.length();
						int len = 8 - size;
						if (size < 8) {
							for (int i = 0; i < len; i++) {
								money = "0" + money;
							}
						}

						String apdu = "805000020B01" + money + "000100000001";
						String result = SIMCardUtil.getInstance().getInitrecharge(aid, apdu);
						System.out.println("AID:" + aid + "////apdu:" + apdu + "///result:" + result);
						// A null reply throws here, and the catch returns empty as well.
						if (!result.equals("")) {
							return result;
						}
					} catch (Exception e) {
						return "";
					}
					return "";
				} else {
					return "";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				dismissDialog();
				// Unlike the NFC path there is no failCount check: any init failure here goes
				// straight to payCompletion with state "1" and code FAIL.
				if (result.equals("")) {
					payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token, CenterSeq, OrderId,
							FAIL, INIT_CARD_FALIL + AUTO_REFUND_MSG,
							BUY_FAIL_CODE, tradeno, creditCardNumber, sstimes, taccode, rechargeCallBack);
				} else {
					buyConfirmation(context, serviceType, serviceId, tag, aid, cardNo, UserID, Account, Token, CenterSeq,
							OrderId, Payment, UseType, RecvAcc, result, failCount,
							cardNo, rechargeCallBack);
				}
			}
		};
		task.execute();
	}

	/**
	 * Step 1 of the reload exchange. It sends the amount and, for UseType "1", the card's init
	 * data, and receives the APDU that rechargeTask writes to the card.
	 */
	public void buyConfirmation(final Context context, final int service_type, final String serviceId, final Tag tag,
			final String AID, final String cardNo, final String UserID, final String Account, final String Token,
			final String CenterSeq, final String OrderId, final String Payment, final String UseType,
			final String RecvAcc, String rechargeIninRes, final int failCount,
			String cardserialId, final PayResultCallBack rechargeCallBack) {
		YBTransferRequest mSGetServiceRequest = new YBTransferRequest();
		
		// ReloadAmt is ParValue left-padded to 8 decimal characters, e.g. "500" becomes
		// "00000500"; the init command carries the converted form instead.
		int size = ParValue.length();
		String va = ParValue;
		if (size < 8) {
			for (int i = 0; i < 8-size; i++) {
				va = "0" + va;
			}
		}

		// Only UseType "1" sends card data. Its init reply needs at least 32 characters, split
		// 8/4/2/2/8/8, and for other UseTypes these request fields are left unset.
		if (UseType.equals(ONE)) {
			String CardBalance = rechargeIninRes.substring(0, 8);
			String TransSerialNumber = rechargeIninRes.substring(8, 12);
			String KeyVer = rechargeIninRes.substring(12, 14);
			String AlgIdentify = rechargeIninRes.substring(14, 16);
			String CardRandom = rechargeIninRes.substring(16, 24);
			String MAC1 = rechargeIninRes.substring(24, 32);

			mSGetServiceRequest.CardId = cardNo;
			mSGetServiceRequest.Balance = CardBalance;
			mSGetServiceRequest.OnlineTradeSeq = TransSerialNumber;
			mSGetServiceRequest.KeysVersion = KeyVer;
			mSGetServiceRequest.AlgIdentify = AlgIdentify;
			mSGetServiceRequest.ICC = CardRandom;
			mSGetServiceRequest.MAC1 = MAC1;

			// Stored so that getRechargeOver can derive sstimes after this call returns.
			transSerialNumberNo = TransSerialNumber;
		}
		mSGetServiceRequest.RqstStep = "1";
		mSGetServiceRequest.UserID = UserID;
		mSGetServiceRequest.Account = Account;
		mSGetServiceRequest.Token = Token;
		mSGetServiceRequest.SerialNum = "";
		mSGetServiceRequest.OrderID = OrderId;
		mSGetServiceRequest.ATS = "";
		mSGetServiceRequest.ReloadAmt = va;
		mSGetServiceRequest.CardType = "";
		mSGetServiceRequest.CityCode = "";
		mSGetServiceRequest.CardIssue = "";
		mSGetServiceRequest.ReloadDataFile = "";
		mSGetServiceRequest.LastTradRecord = "";

		Gson gson = new Gson();
		String json = gson.toJson(mSGetServiceRequest);
		JSONObject JS = null;
		try {
			JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.YBRELOAD_URL, JS, BUY_MSG,
				new VolleyNetworkHelper.PostResponseCallBack() {

					@Override
					public void SuccResponse(String result) {
						// UseType "1" needs all three of APDU, CenterSerialNum and SerialNum
						// before the card write can start.
						if (UseType.equals(ONE)) {
							String APDU = "";
							String CenterSerialNum = "";
							String SerialNum = "";
							try {
								JSONObject jsonObject = new JSONObject(result);
								APDU = jsonObject.getString("APDU");
								CenterSerialNum = jsonObject.getString("CenterSerialNum");
								SerialNum = jsonObject.getString("SerialNum");
							} catch (Exception e) {
							}
							if (!StringUtils.isEmpty(APDU) && !StringUtils.isEmpty(CenterSerialNum)
									&& !StringUtils.isEmpty(SerialNum)) {
								rechargeTask(context, service_type, serviceId, tag, AID, UserID, Account, Token,
										CenterSeq, OrderId, APDU, CenterSerialNum, SerialNum, Payment, UseType,
										RecvAcc, cardNo, rechargeCallBack, failCount);
							} else {
								ToastUtils.showToast(context, context.getString(R.string.data_exception),
										Toast.LENGTH_LONG);
								// While failCount is below 2, the caller gets RCARD_WRITE_FAIL and
								// no refund; after that, the order is completed as a refund.
								if (failCount < 2) {
									rechargeCallBack.result(RCARD_WRITE_FAIL, "服务器返回圈存写卡指令为空值", null);
								} else {
									payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token, CenterSeq,
											OrderId, FAIL, GET_WRITE_DATA_FALIL + AUTO_REFUND_MSG,
											BUY_FAIL_CODE, tradeno, creditCardNumber, sstimes, taccode,
											rechargeCallBack);
								}
							}
						} else {
							// Every other UseType finishes here, passing the server's RTNMSG (or
							// the gift-success text when RTNMSG is missing) back with SCC.
							String RTNMSG = "";
							try {
								JSONObject jsonObject = new JSONObject(result);
								RTNMSG = jsonObject.getString("RTNMSG");
							} catch (Exception e) {
							}
							if (RTNMSG == null || RTNMSG.equals("")) {
								RTNMSG = COMPLIMENTARY_SCC;
							}
							rechargeCallBack.result(SCC, RTNMSG, null);
						}
					}

					@Override
					public void ErrorResponse(String code, String msg) {
						ToastUtils.showToast(context, msg + "", Toast.LENGTH_LONG);
						if (UseType.equals(ONE)) {
							// A server or network failure after payment on UseType "1" sets
							// sstimes to the converted init counter plus one (e.g. "16" becomes
							// "17") and completes the order as a refund.
							sstimes = getRechargeOver(AID, tag, service_type, false);
							sstimes = (Integer.parseInt(sstimes) + 1) + "";
							payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token, CenterSeq,
									OrderId, FAIL, GET_WRITE_DATA_FALIL + AUTO_REFUND_MSG, 
									BUY_FAIL_CODE, tradeno, creditCardNumber, sstimes, taccode, rechargeCallBack);
						} else {
							rechargeCallBack.result(FAIL, msg + "", null);
						}
					}

					@Override
					public void NetErrorResponse() {
						ToastUtils.showToast(context, context.getString(R.string.net_err), Toast.LENGTH_LONG);
						if (UseType.equals(ONE)) {
							sstimes = getRechargeOver(AID, tag, service_type, false);
							sstimes = (Integer.parseInt(sstimes) + 1) + "";
							payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token, CenterSeq,
									OrderId, FAIL, GET_WRITE_DATA_FALIL + AUTO_REFUND_MSG, 
									BUY_FAIL_CODE, tradeno, creditCardNumber, sstimes, taccode, rechargeCallBack);
						} else {
							// For other UseTypes the request is stored through
							// UploadGiveTicketResultDao before the network failure is reported.
							saveUploadGiveTicketResult(context, service_type, serviceId, AID, cardNo, UserID, Account,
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
	 * Step 2: reports the outcome of the card write as ReloadResult ("0" or "1") together with
	 * CenterSerialNum and SerialNum; rechargeTask passes an empty TAC.
	 */
	public void transferConfirm(final Context context, final int service_type, final String serviceId, final Tag tag,
			final String AID, final String UserID, final String Account, final String Token,
			final String CenterSerialNum, final String ReloadResult, final String TAC, final String SerialNum,
			final String CenterSeq, final String OrderId, final int failCount,final String UseType, 
			final String Payment, final String RecvAcc, final String CardId,
			final PayResultCallBack rechargeCallBack) {
		YBTransferStepTwo ybTransferStepTwo = new YBTransferStepTwo();
		ybTransferStepTwo.RqstStep = "2";
		ybTransferStepTwo.OrderID = OrderId;
		ybTransferStepTwo.CardId = CardId;
		ybTransferStepTwo.ReloadResult = ReloadResult;
		ybTransferStepTwo.TAC = TAC;
		ybTransferStepTwo.CenterSerialNum = CenterSerialNum;
		ybTransferStepTwo.SerialNum = SerialNum;
		Gson gson = new Gson();
		String json = gson.toJson(ybTransferStepTwo);
		JSONObject JS = null;
		try {
			JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.YBRELOAD_URL, JS, BUY_MSG,
				new VolleyNetworkHelper.PostResponseCallBack() {
					@Override
					public void SuccResponse(String result) {
						// A failed load, once reported, ends in the refund instead of step 3.
						if (UseType.equals(ONE) && BUY_FAIL_CODE.equals(ReloadResult)) {
							payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token, CenterSeq,
									OrderId, FAIL, WRITE_CARD_FALIL + AUTO_REFUND_MSG, BUY_FAIL_CODE, tradeno,
									creditCardNumber, sstimes, taccode, rechargeCallBack);
						} else if (UseType.equals(ONE)) {
							// After a good write, the server must return a CenterSerialNum, which
							// is passed on to step 3; the card random, the file data and the
							// serial sent there are empty.
							String CenterSerialNum = "";
							try {
								JSONObject jsonObject = new JSONObject(result);
								CenterSerialNum = jsonObject.getString("CenterSerialNum");
							} catch (Exception e) {
							}
							if (!StringUtils.isEmpty(CenterSerialNum)) {
								update19TransactionFile(context, service_type, serviceId, tag, AID, "", UserID, Account,
										Token, CenterSerialNum, "", "", CenterSeq, OrderId,failCount,
										UseType, Payment, RecvAcc, CardId, rechargeCallBack);
							} else {
								ToastUtils.showToast(context, context.getString(R.string.data_exception),
										Toast.LENGTH_LONG);
								// An empty CenterSerialNum follows the same rule: RCARD_WRITE_FAIL
								// while failCount is below 2, a refund after that.
								if (failCount < 2) {
									rechargeCallBack.result(RCARD_WRITE_FAIL, "服务器返回更新19文件时中心流水号为空值", null);
								} else {
									payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token, CenterSeq,
											OrderId, FAIL, GET_WRITE_DATA_FALIL + AUTO_REFUND_MSG, 
											BUY_FAIL_CODE, tradeno, creditCardNumber, sstimes, taccode,
											rechargeCallBack);
								}
							}
						} else {
							// Every other UseType finishes with the server's RTNMSG or the
							// gift-success text.
							String RTNMSG = "";
							try {
								JSONObject jsonObject = new JSONObject(result);
								RTNMSG = jsonObject.getString("RTNMSG");
							} catch (Exception e) {
							}
							if (RTNMSG == null || RTNMSG.equals("")) {
								RTNMSG = COMPLIMENTARY_SCC;
							}
							rechargeCallBack.result(SCC, RTNMSG, null);
						}
					}

					@Override
					public void ErrorResponse(String code, String msg) {
						ToastUtils.showToast(context, msg + "", Toast.LENGTH_LONG);
						if (UseType.equals(ONE)) {
							// A failure here gets the same handling as in step 1: sstimes becomes
							// the counter plus one, and the order is refunded.
							sstimes = getRechargeOver(AID, tag, service_type, false);
							sstimes = (Integer.parseInt(sstimes) + 1) + "";
							payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token, CenterSeq,
									OrderId, FAIL,  GET_WRITE_DATA_FALIL + AUTO_REFUND_MSG, 
									 BUY_FAIL_CODE, tradeno, creditCardNumber, sstimes, taccode, rechargeCallBack);
						} else {
							rechargeCallBack.result(FAIL, msg + "", null);
						}
					}

					@Override
					public void NetErrorResponse() {
						ToastUtils.showToast(context, context.getString(R.string.net_err), Toast.LENGTH_LONG);
						if (UseType.equals(ONE)) {
							sstimes = getRechargeOver(AID, tag, service_type, false);
							sstimes = (Integer.parseInt(sstimes) + 1) + "";
							payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token, CenterSeq,
									OrderId, FAIL, GET_WRITE_DATA_FALIL + AUTO_REFUND_MSG,
									 BUY_FAIL_CODE, tradeno, creditCardNumber, sstimes, taccode, rechargeCallBack);
						} else {
							saveUploadGiveTicketResult(context, service_type, serviceId, AID, CardId, UserID,Account,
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
	 * Step 3: asks the server for the command that updates file 19 on the card, then hands that
	 * command to update19FileTask.
	 */
	public void update19TransactionFile(final Context context, final int service_type, final String serviceId,
			final Tag tag, final String AID, final String CardRandom, final String UserID, final String Account,
			final String Token, final String CenterSerialNum, final String File19Data, final String SerialNum,
			final String CenterSeq, final String OrderId,final int failCount,final String UseType, 
			final String Payment,final String  RecvAcc, final String CardId, final PayResultCallBack rechargeCallBack) {
		YBTransferStepThree ybTransferStepThree = new YBTransferStepThree();
		ybTransferStepThree.RqstStep = "3";
		ybTransferStepThree.CardRandom = CardRandom;
		ybTransferStepThree.CardId = CardId;
		ybTransferStepThree.File19Data = File19Data;
		ybTransferStepThree.CenterSerialNum = CenterSerialNum;
		ybTransferStepThree.SerialNum = SerialNum;
		Gson gson = new Gson();
		String json = gson.toJson(ybTransferStepThree);
		JSONObject JS = null;
		try {
			JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.YBRELOAD_URL, JS, BUY_MSG,
				new VolleyNetworkHelper.PostResponseCallBack() {
					@Override
					public void SuccResponse(String result) {
						if (UseType.equals(ONE)) {
							String APDU = "";
							try {
								JSONObject jsonObject = new JSONObject(result);
								APDU = jsonObject.getString("APDU");
							} catch (Exception e) {
							}
							// An empty APDU is reported as RCARD_WRITE_FAIL while failCount is
							// below 2; after that, the order is refunded.
							if (!StringUtils.isEmpty(APDU)) {
								update19FileTask(context, service_type, serviceId, tag, AID, UserID, Account, Token,
										CenterSeq, OrderId, APDU, CenterSerialNum, SerialNum, rechargeCallBack,failCount);
							} else {
								ToastUtils.showToast(context, context.getString(R.string.data_exception),
										Toast.LENGTH_LONG);
								if (failCount < 2) {
									rechargeCallBack.result(RCARD_WRITE_FAIL, "服务器返回MAC2为空值", null);
								} else {
									payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token, CenterSeq,
											OrderId, FAIL, GET_WRITE_DATA_FALIL + AUTO_REFUND_MSG, 
											BUY_FAIL_CODE, tradeno, creditCardNumber, sstimes, taccode,
											rechargeCallBack);
								}
							}
						} else {
							// Every other UseType finishes with the server's RTNMSG or the
							// gift-success text.
							String RTNMSG = "";
							try {
								JSONObject jsonObject = new JSONObject(result);
								RTNMSG = jsonObject.getString("RTNMSG");
							} catch (Exception e) {
							}
							if (RTNMSG == null || RTNMSG.equals("")) {
								RTNMSG = COMPLIMENTARY_SCC;
							}
							rechargeCallBack.result(SCC, RTNMSG, null);
						}
					}

					@Override
					public void ErrorResponse(String code, String msg) {
						ToastUtils.showToast(context, msg + "", Toast.LENGTH_LONG);
						if (UseType.equals(ONE)) {
							// Server and network failures on UseType "1" recompute sstimes and
							// refund, as in the steps before.
							sstimes = getRechargeOver(AID, tag, service_type, false);
							sstimes = (Integer.parseInt(sstimes) + 1) + "";
							payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token, CenterSeq,
									OrderId, FAIL, GET_WRITE_DATA_FALIL + AUTO_REFUND_MSG, 
									BUY_FAIL_CODE, tradeno, creditCardNumber, sstimes, taccode, rechargeCallBack);
						} else {
							rechargeCallBack.result(FAIL, msg + "", null);
						}
					}

					@Override
					public void NetErrorResponse() {
						ToastUtils.showToast(context, context.getString(R.string.net_err), Toast.LENGTH_LONG);
						if (UseType.equals(ONE)) {
							sstimes = getRechargeOver(AID, tag, service_type, false);
							sstimes = (Integer.parseInt(sstimes) + 1) + "";
							payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token, CenterSeq,
									OrderId, FAIL, GET_WRITE_DATA_FALIL + AUTO_REFUND_MSG, 
									BUY_FAIL_CODE, tradeno, creditCardNumber, sstimes, taccode,
									rechargeCallBack);
						} else {
							saveUploadGiveTicketResult(context, service_type, serviceId, AID, CardId, UserID,Account,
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
	 * 写MAC2
	 */
	private void rechargeTask(final Context context, final int serviceType, final String serviceId, final Tag tag,
			final String AID, final String userID, final String account, final String token, final String centerSeq,
			final String orderId, final String mac, final String CenterSerialNum, final String SerialNum,
			final String Payment, final String UseType, final String RecvAcc, final String cardId,
			final PayResultCallBack rechargeCallBack,final int failCount) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// For service type 3 the dialog tells the user to keep the card in place during
				// the write.
				if (serviceType == 3) {
					showDialog(context, WRITE_RCARD_MSG);
				} else {
					showDialog(context, WRITE_CARD_MSG);
				}
			}

			@Override
			protected String doInBackground(Void... args) {
				String result = "";
				try {
					// The step-1 APDU, passed in as mac, goes to the NFC writer with the tag or to
					// the SIM; the reply is kept as the TAC on success, and an exception sets
					// FAIL.
					if (serviceType == 3) {
						result = YBCpuCardWriter.getInstance().Recharge(AID, mac, tag);
					} else {
						result = SIMCardUtil.getInstance().recharge(mac);
					}
				} catch (Exception e) {
					result = FAIL;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The SIM channel is closed after the write, whether the write succeeded or
				// failed.
				if (serviceType != 3) {
					SIMCardUtil.getInstance().closeChannel();
				}
				boolean falg = true;
				if (result == null || result.equals(SIMCardUtil.FAIL)) {
					falg = false;
				}
				// sstimes is rebuilt from the stored init counter, and both branches below add one
				// to it.
				sstimes = getRechargeOver(AID, tag, serviceType, falg);
				dismissDialog();
				String code = SCC;
				String msg = BUY_SCC;
				String orderState = BUY_SCC_CODE;
				// A failed write goes to step 2 as ReloadResult "1", which transferConfirm turns
				// into a refund. The exception is service type 3 with failCount below 2: the
				// caller gets RCARD_WRITE_FAIL and step 2 is not sent. For service type 3,
				// operation state 3 is saved either way.
				if (result == null || result.equals(SIMCardUtil.FAIL)) {// 充值失败
					code = FAIL;
					msg = WRITE_CARD_FALIL + AUTO_REFUND_MSG;
					orderState = BUY_FAIL_CODE;
					sstimes = (Integer.parseInt(sstimes) + 1) + "";
					if (serviceType == 3) {
						CardOperationResultManager.getInstance().saveCardOperationState(context, serviceId, 3, "");
						if (failCount < 2) {
							rechargeCallBack.result(RCARD_WRITE_FAIL, WRITE_CARD_FAIL_MSG, null);
						} else {
							transferConfirm(context, serviceType, serviceId, tag, AID, userID, account, token,
									CenterSerialNum, orderState, "", SerialNum, centerSeq, orderId, failCount, UseType,
									Payment, RecvAcc, cardId, rechargeCallBack);
						}
					} else {
						transferConfirm(context, serviceType, serviceId, tag, AID, userID, account, token,
								CenterSerialNum, orderState, "", SerialNum, centerSeq, orderId, failCount, UseType,
								Payment, RecvAcc, cardId, rechargeCallBack);
					}
				} else {
					// On success, the write's reply becomes taccode for payCompletion, state 4 is
					// saved for service type 3, and step 2 is sent with ReloadResult "0".
					sstimes = (Integer.parseInt(sstimes) + 1) + "";
					taccode = result;
					if (serviceType == 3) {
						CardOperationResultManager.getInstance().saveCardOperationState(context, serviceId, 4, "");
					}
					transferConfirm(context, serviceType, serviceId, tag, AID, userID, account, token, CenterSerialNum,
							orderState, "", SerialNum, centerSeq, orderId, failCount, UseType, Payment, RecvAcc, cardId,
							rechargeCallBack);
				}
			}
		};
		task.execute();
	}

	/**
	 * 写更改19文件
	 */
	private void update19FileTask(final Context context, final int serviceType, final String serviceId, final Tag tag,
			final String AID, final String userID, final String account, final String token, final String CenterSeq,
			final String OrderId, final String apdu, final String CenterSerialNum, final String SerialNum,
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
			protected String doInBackground(Void... args) {
				String result = "";
				try {
					// On an NFC card the step-3 APDU goes through the same Recharge call used for
					// the load.
					if (serviceType == 3) {
						result = YBCpuCardWriter.getInstance().Recharge(AID, apdu, tag);
					} else {
						// The load closed the SIM channel, so this command opens one on AID.
						result = SIMCardUtil.getInstance().sendApduCommand(AID, apdu).equals("") ? FAIL : SCC;
					}

				} catch (Exception e) {
					result = FAIL;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The SIM channel is closed after this write as well.
				if (serviceType != 3) {
					SIMCardUtil.getInstance().closeChannel();
				}
				boolean falg = true;
				if (result == null || result.equals(SIMCardUtil.FAIL)) {
					falg = false;
				}
				sstimes = getRechargeOver(AID, tag, serviceType, falg);
				dismissDialog();
				String code = SCC;
				String msg = BUY_SCC;
				String orderState = BUY_SCC_CODE;
				// A failed file write completes the order with FAIL and state "1"; for service
				// type 3 with failCount below 2, the caller gets RCARD_WRITE_FAIL and the order is
				// not completed.
				if (result == null || result.equals(SIMCardUtil.FAIL)) {// 充值失败
					code = FAIL;
					msg = WRITE_CARD_FALIL + AUTO_REFUND_MSG;
					orderState = BUY_FAIL_CODE;
					sstimes = (Integer.parseInt(sstimes) + 1) + "";
					if (serviceType == 3) {
						CardOperationResultManager.getInstance().saveCardOperationState(context, serviceId, 3, "");
						if (failCount < 2) {
							rechargeCallBack.result(RCARD_WRITE_FAIL, WRITE_CARD_FAIL_MSG, null);
						} else {
							payCompletion(context, SAVE_BUY_DATA, false, true, userID, account, token, CenterSeq,
									OrderId, code, msg, orderState, tradeno, creditCardNumber, sstimes, taccode,
									rechargeCallBack);
						}
					} else {
						payCompletion(context, SAVE_BUY_DATA, false, true, userID, account, token, CenterSeq, OrderId,
								code, msg, orderState, tradeno, creditCardNumber, sstimes, taccode,
								rechargeCallBack);
					}

				} else {
					// On success, taccode is overwritten with this write's result, and
					// payCompletion sends state "0" with code SCC.
					sstimes = (Integer.parseInt(sstimes) + 1) + "";
					taccode = result;
					if (serviceType == 3) {
						CardOperationResultManager.getInstance().saveCardOperationState(context, serviceId, 4, "");
					}
					payCompletion(context, SAVE_BUY_DATA, false, true, userID, account, token, CenterSeq, OrderId,
							code, msg, orderState, tradeno, creditCardNumber, sstimes, taccode,
							rechargeCallBack);
				}
			}
		};
		task.execute();
	}

	/**
	 * 计算终端交易序号
	 */
	private String getRechargeOver(String aid, Tag tag, int serviceType, boolean flag) {
		String result;
		// Converts transSerialNumberNo with hex16To10String and returns the raw counter if the
		// conversion throws; callers parse the result as an int and add one.
		try {
			result = StringEncode.hex16To10String(transSerialNumberNo);
		} catch (Exception e) {
			result = transSerialNumberNo;
		}
		return result;
	}

	/**
	 * Ends the order by posting OrderState ("0" for done, "1" for refund) to PAY_COMPLETION_URL.
	 * Whatever the server answers, the callback receives the code this method was given.
	 */
	public void payCompletion(final Context context, String dailogMsg, boolean isGetResMsg, boolean isShow,
			final String userID, final String account, final String token, final String centerSeq,
			final String orderId, final String code, final String msg, final String orderState, final String tradeno,
			final String creditCardNumber, final String sstimes, final String taccode,
			final PayResultCallBack rechargeCallBack) {

		Map<String, Object> params = new HashMap<String, Object>();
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

		// When isShow is false, the dialog message sent is empty; every call in this class passes
		// true.
		String dialogMsg = dailogMsg;
		if (!isShow) {
			dialogMsg = "";
		}
		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_COMPLETION_URL, JS, dialogMsg,
				new VolleyNetworkHelper.PostResponseCallBack() {

					@Override
					public void SuccResponse(String result) {
						// The stored abnormal-transaction entry is cleared on each outcome,
						// network failure included.
						SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
						// The server's RTNMSG replaces msg when it is present, and the order ID
						// goes back to the caller only on this path.
						String RTNMSG = msg;
						try {
							JSONObject jsonObject = new JSONObject(result);
							RTNMSG = jsonObject.getString("RTNMSG");
						} catch (Exception e) {
						}
						rechargeCallBack.result(code, RTNMSG, orderId);
					}

					@Override
					public void ErrorResponse(String coded, String message) {
						ToastUtils.showToast(context, message + "", Toast.LENGTH_LONG);
						SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
						// The caller still gets the original code, e.g. SCC after a good write,
						// together with the server's error text.
						rechargeCallBack.result(code, message, null);
					}

					@Override
					public void NetErrorResponse() {
						ToastUtils.showToast(context, context.getString(R.string.net_err), Toast.LENGTH_LONG);
						SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
						// On network failure, the completion data is also stored as an
						// UploadBuyResult record.
						saveUploadBuyResult(context, userID, account, token, centerSeq, orderId, orderState, tradeno,
								creditCardNumber, sstimes, taccode);
						rechargeCallBack.result(code, context.getString(R.string.net_err), null);
					}

					@Override
					public void LogoutResponse() {
					}

				}, true);
	}

	/**
	 * Copies the completion fields into one UploadBuyResult and adds it through the DAO, using the
	 * values that payCompletion was called with.
	 */
	public void saveUploadBuyResult(Context context, String userID, String account, String token, String centerSeq,
			String orderId, String orderState, String tradeno, String creditCardNumber, String sstimes,
			String taccode) {
		UploadBuyResult uploadBuyResult = new UploadBuyResult();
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
	 * Stores the request fields of a gift order, service and card data included, as one
	 * UploadGiveTicketResult.
	 */
	public void saveUploadGiveTicketResult(Context context, int service_type, String service_id, String aid,
			String cardNo, String userID, String account, String token, String centerSeq, String orderId,
			String payment, String recvAcc) {
		UploadGiveTicketResult uploadGiveTicketResult = new UploadGiveTicketResult();
		uploadGiveTicketResult.setUserID(userID);
		uploadGiveTicketResult.setAccount(account);
		uploadGiveTicketResult.setToken(token);
		uploadGiveTicketResult.setCenterSeq(centerSeq);
		uploadGiveTicketResult.setOrderId(orderId);
		uploadGiveTicketResult.setPayment(payment);
		uploadGiveTicketResult.setRecvAcc(recvAcc);
		uploadGiveTicketResult.setService_type(service_type);
		uploadGiveTicketResult.setAid(aid);
		uploadGiveTicketResult.setCardNo(cardNo);
		uploadGiveTicketResult.setService_id(service_id);
		UploadGiveTicketResultDao.getInstance(context).addOneData(uploadGiveTicketResult);
	}

	/**
	 * Replaces the tracked dialog with the new one, so an earlier dialog is no longer reachable by
	 * dismissDialog.
	 */
	private void showDialog(Context context, String msg) {
		m_customProgrssDialog = ProgressDialogUtils.showCustomProgrssDialog(context, msg, true);
	}

	/**
	 * Hides whichever dialog showDialog stored last; each card task calls this in onPostExecute
	 * after calling showDialog in onPreExecute.
	 */
	private void dismissDialog() {
		ProgressDialogUtils.hideCustomProgressDialog(m_customProgrssDialog);
	}
}
