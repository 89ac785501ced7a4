/*
 * Runs one bus-card top-up after payment. For a recharge, it confirms the payment, reads the
 * card's initialisation data, asks the server for MAC2, writes the card, and reports the outcome,
 * sending order state 1 on failure. payresult starts the chain, and each step calls the next from
 * its network or AsyncTask callback. Physical cards (service type 3) use the subclass's NFC
 * methods, and the caller may retry them while failCount is below 2; SIM cards use SIMCardUtil.
 * tradeno, sstimes, taccode, creditCardNumber, transSerialNumber and reloadAmt are kept in
 * instance fields between steps, so a second top-up on the same instance overwrites them.
 */
package com.pelberex.onekiss.city;

import android.content.Context;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.widget.Toast;

import com.common.uitl.StringUtils;
import com.google.gson.Gson;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.bean.GetServiceRequest;
import com.pelberex.onekiss.bean.UploadBuyResult;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.dao.UploadBuyResultDao;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.nfc.card.CardOperationResultManager;
import com.pelberex.onekiss.order.callback.PayResultCallBack;
import com.pelberex.onekiss.simCardtools.HexCodec;
import com.pelberex.onekiss.simCardtools.SIMCardUtil;
import com.pelberex.onekiss.simCardtools.StringEncode;
import com.pelberex.onekiss.util.ProgressDialogUtils;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.pelberex.onekiss.util.ToastUtils;
import com.pelberex.onekiss.view.custom.SFProgrssDialog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 公交卡充值（眉山、南充共用）：支付结果查询、圈存初始化（实体卡走 NFC，service type 3；虚拟卡走 SIM）、
 * getservice 取 MAC2 写卡、上报充值结果（写卡失败时退款）。各城市给出自己的 NFC 写卡器和请求里的城市信息。
 */
public abstract class CityCardRecharge {

	/**
	 * UseType values: 2 is a transfer, which is confirmed without writing the card; 1 is a
	 * recharge, which is written to the card.
	 */
	public static String TOW = "2";// 圈卡转账
	public static String ONE = "1";// 圈存
	/**
	 * OrderState values sent in the completion report.
	 */
	public static String BUY_SCC_CODE = "0";
	public static String BUY_FAIL_CODE = "1";
	/**
	 * Result codes passed to PayResultCallBack. RCARD_WRITE_FAIL asks the caller to present the
	 * physical card again and retry.
	 */
	public static String SCC = "0000";
	public static String FAIL = "1111";
	public static String RCARD_WRITE_FAIL = "2222";
	public static String RCARD_DISACCORD = "3333";
	public static String BUY_SCC = "充值成功";

	private static final String GET_PAY_RESULT = "正在查询支付结果...";
	private static final String INIT_MSG = "正在读取卡片信息...";
	private static final String WRITE_MSG = "正在写卡，请勿移动卡片...";
	private static final String SAVE_BUY_DATA = "正在上报充值结果...";
	private static final String AUTO_REFUND_MSG = "，已执行自动退款";
	private static final String COMPLIMENTARY_SCC = "转账成功";

	/**
	 * Set by the caller through setTradeno and sent in the completion report; it is protected so
	 * subclasses can read it.
	 */
	protected String tradeno = "";
	/**
	 * sstimes and taccode are filled only by writeCard, so failure reports sent before the write
	 * carry them empty.
	 */
	private String sstimes = "";
	private String taccode = "";
	private String creditCardNumber = "";
	private String transSerialNumber = "";
	/**
	 * The current progress dialog, or null when it could not be shown.
	 */
	private SFProgrssDialog dialog;

	/** NFC 写卡器的圈存初始化 */
	protected abstract String nfcInitRecharge(String AID, String apdu, Tag tag);

	/** NFC 写卡器的圈存写卡 */
	protected abstract String nfcRecharge(String AID, String creditApdu, Tag tag);

	/** 记下服务器的圈存时间（各城市的 buyTime），用于显示充值时间 */
	protected abstract void setBuyTime(String transTime);

	/** getservice 的请求体；城市可加上自己的信息 */
	protected JSONObject serviceRequest(GetServiceRequest request, int serviceType, int failCount,
			String cardserialId, String cardNo) {
		// The base version turns the request's fields into JSON through Gson; the extra arguments
		// are ignored here.
		return toJson(request);
	}

	/** 充值结果上报里的城市信息 */
	protected void putCompletionInfo(Map<String, Object> params, String tradeno, String creditCardNumber,
			String sstimes, String taccode) {
		// The base version sends these four keys empty; subclasses override it to fill in city
		// values.
		params.put("User_number", "");
		params.put("Balance", "");
		params.put("Ph_card_no", "");
		params.put("Posseq", "");
	}

	public void setTradeno(String tradeno) {
		this.tradeno = tradeno;
	}

	/**
	 * Any Gson or JSON exception yields null, and callers pass that on as the request body without
	 * checking.
	 */
	protected static JSONObject toJson(Object request) {
		try {
			return new JSONObject(new Gson().toJson(request));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Left-pads with zeros to at least 8 characters, so 100 becomes 00000100; longer strings are
	 * returned unchanged.
	 */
	private static String pad8(String s) {
		while (s.length() < 8) {
			s = "0" + s;
		}
		return s;
	}

	private void showDialog(Context context, String msg) {
		try {
			// Showing the dialog can throw, for example if the context is gone; the step then runs
			// without a dialog.
			dialog = ProgressDialogUtils.showCustomProgrssDialog(context, msg, true);
		} catch (Exception e) {
			dialog = null;
		}
	}

	/**
	 * 查询支付结果
	 */
	public void getPayresult(final Context context, String UserID, String Account, String Token, String CenterSeq,
			String OrderId, String Payment, final PayResultCallBack callBack) {
		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_RESULT_URL,
				payResultRequest(UserID, Account, Token, CenterSeq, OrderId, Payment), GET_PAY_RESULT,
				new VolleyNetworkHelper.PostResponseCallBack() {
					@Override
					public void SuccResponse(String result) {
						// Any success reply counts as paid; the body is not inspected.
						callBack.result(SCC, "", null);
					}

					@Override
					public void ErrorResponse(String code, String msg) {
						callBack.result(FAIL, msg, null);
					}

					@Override
					public void NetErrorResponse() {
						callBack.result(FAIL, context.getString(R.string.net_err), null);
					}

					// A logout reply produces no callback.
					@Override
					public void LogoutResponse() {
					}
				}, true);
	}

	private static JSONObject payResultRequest(String UserID, String Account, String Token, String CenterSeq,
			String OrderId, String Payment) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", UserID);
		params.put("Account", Account);
		params.put("Token", Token);
		params.put("CenterSeq", CenterSeq);
		params.put("OrderId", OrderId);
		params.put("Payment", Payment);
		// Fixed values sent with every payment-result query.
		params.put("ToThirdPay", "0");
		params.put("QueryWriteResult", "");
		return toJson(params);
	}

	/**
	 * 已支付的订单：转账直接确认；充值先初始化卡片，再取 MAC2 写卡
	 */
	public void payresult(final Context context, final int serviceType, final String serviceId, final Tag tag,
			final String AID, final String cardNo, final String UserID, final String Account, final String Token,
			final String CenterSeq, final String OrderId, final String Payment, final String UseType,
			final String RecvAcc, final String reloadAmt, final int failCount, final PayResultCallBack callBack) {
		getPayresult(context, UserID, Account, Token, CenterSeq, OrderId, Payment, new PayResultCallBack() {
			@Override
			public void result(String code, String msg, String orderId) {
				// Any code other than 0000 stops here, before the card is touched and without a
				// refund report.
				if (!SCC.equals(code)) {
					callBack.result(FAIL, msg, null);
				} else if (UseType.equals(TOW)) {
					// Transfers skip the card. reloadAmt is stored for the request, and the card
					// number is also passed as the card serial.
					CityCardRecharge.this.reloadAmt = reloadAmt;
					buyConfirmation(context, serviceType, serviceId, tag, AID, cardNo, UserID, Account, Token,
							CenterSeq, OrderId, Payment, UseType, RecvAcc, "", failCount, cardNo, callBack);
				} else {
					initCard(context, serviceType, serviceId, tag, AID, cardNo, UserID, Account, Token, CenterSeq,
							OrderId, Payment, UseType, RecvAcc, reloadAmt, failCount, callBack);
				}
			}
		});
	}

	private void initCard(final Context context, final int serviceType, final String serviceId, final Tag tag,
			final String AID, final String cardNo, final String UserID, final String Account, final String Token,
			final String CenterSeq, final String OrderId, final String Payment, final String UseType,
			final String RecvAcc, final String reloadAmt, final int failCount, final PayResultCallBack callBack) {
		// Stored for every later completion report, whether initialisation succeeds or not.
		creditCardNumber = cardNo;
		// A physical card needs an NFC tag. Without one, the caller is asked to present the card
		// and nothing is reported to the server.
		if (serviceType == 3 && tag == null) {
			callBack.result(RCARD_WRITE_FAIL, "卡片不在感应区域", null);
			return;
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				showDialog(context, INIT_MSG);
			}

			@Override
			protected String doInBackground(Void... params) {
				try {
					// The amount is parsed as a decimal int, converted to hex and padded to eight
					// digits; for example, 256 becomes 00000100. A non-numeric amount throws,
					// which yields an empty result.
					String apdu = "805000020B01" + pad8(StringEncode.hex10To16String(Integer.parseInt(reloadAmt)))
							+ "000100000001";
					if (serviceType == 3) {
						return nfcInitRecharge(AID, apdu, tag);
					}
					// On the SIM path, the reply to the fixed read command must equal cardNo; a
					// different card yields an empty result.
					if (!cardNo.equals(SIMCardUtil.getInstance().sendApduCommand(AID, "00b0950c08"))) {
						return "";
					}
					return SIMCardUtil.getInstance().getInitrecharge(AID, apdu);
				} catch (Exception e) {
					return "";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				ProgressDialogUtils.hideCustomProgressDialog(dialog);
				if (StringUtils.isEmptyNull(result)) {
					// Physical cards allow caller retries at failCount 0 and 1. From the third
					// attempt, and for any SIM card, the order is reported as failed with refund.
					if (serviceType == 3 && failCount < 2) {
						callBack.result(RCARD_WRITE_FAIL, "卡片充值初始化返回数据异常", null);
					} else {
						payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token, CenterSeq, OrderId,
								FAIL, "卡片初始化失败" + AUTO_REFUND_MSG, BUY_FAIL_CODE, tradeno, creditCardNumber,
								sstimes, taccode, callBack);
					}
				} else {
					String serial = "";
					try {
						// tag is null for SIM cards, so getId throws, the exception is ignored,
						// and the serial stays empty.
						serial = HexCodec.hexEncode(tag.getId());
					} catch (Exception e) {
					}
					CityCardRecharge.this.reloadAmt = reloadAmt;
					buyConfirmation(context, serviceType, serviceId, tag, AID, cardNo, UserID, Account, Token,
							CenterSeq, OrderId, Payment, UseType, RecvAcc, result, failCount, serial, callBack);
				}
			}
		}.execute();
	}

	/**
	 * The amount string for this top-up; buyConfirmation reads this field, so it must be set
	 * before that call.
	 */
	private String reloadAmt = "0";

	/**
	 * 圈存确认（getservice）：充值时以卡片初始化数据换取 MAC2 并写卡，转账时只确认
	 */
	public void buyConfirmation(final Context context, final int serviceType, final String serviceId, final Tag tag,
			final String AID, final String cardNo, final String UserID, final String Account, final String Token,
			final String CenterSeq, final String OrderId, final String Payment, final String UseType,
			final String RecvAcc, String rechargeIninRes, final int failCount, String cardserialId,
			final PayResultCallBack callBack) {
		GetServiceRequest request = new GetServiceRequest();
		request.UserID = UserID;
		request.Account = Account;
		request.Token = Token;
		request.CenterSeq = CenterSeq;
		request.OrderId = OrderId;
		request.Payment = Payment;
		request.UseType = UseType;
		request.RecvAcc = RecvAcc;
		request.CardId = cardNo;
		request.ReloadAmt = pad8(reloadAmt);
		if (UseType.equals(ONE)) {
			// The initialisation reply is split by hex-digit offsets: 8 for balance, 4 for serial,
			// 2 for key version, 2 for algorithm, 8 for random and 8 for MAC1, 32 digits in all. A
			// shorter reply throws StringIndexOutOfBoundsException here.
			request.CardBalance = rechargeIninRes.substring(0, 8);
			request.TransSerialNumber = rechargeIninRes.substring(8, 12);
			request.KeyVer = rechargeIninRes.substring(12, 14);
			request.AlgIdentify = rechargeIninRes.substring(14, 16);
			request.CardRandom = rechargeIninRes.substring(16, 24);
			request.MAC1 = rechargeIninRes.substring(24, 32);
			// Kept for writeCard, which derives sstimes from it.
			transSerialNumber = request.TransSerialNumber;
		}
		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_CONFIRM_URL,
				serviceRequest(request, serviceType, failCount, cardserialId, cardNo), WRITE_MSG,
				new VolleyNetworkHelper.PostResponseCallBack() {
					@Override
					public void SuccResponse(String result) {
						String mac2 = "";
						String transTime = "";
						String rtnmsg = "";
						try {
							JSONObject json = new JSONObject(result);
							mac2 = json.optString("MAC2");
							transTime = json.optString("TransTime");
							rtnmsg = json.optString("RTNMSG");
						} catch (Exception e) {
						}
						// A transfer succeeds on any server success, and uses the server's RTNMSG
						// when one is present.
						if (UseType.equals(TOW)) {
							callBack.result(SCC, StringUtils.isEmpty(rtnmsg) ? COMPLIMENTARY_SCC : rtnmsg, null);
						} else if (StringUtils.isEmpty(mac2) || StringUtils.isEmpty(transTime)) {
							payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token, CenterSeq,
									OrderId, FAIL, context.getString(R.string.data_exception) + AUTO_REFUND_MSG,
									BUY_FAIL_CODE, tradeno, creditCardNumber, sstimes, taccode, callBack);
						} else {
							// Recorded before the write runs, whatever the write's outcome.
							setBuyTime(transTime);
							writeCard(context, serviceType, serviceId, tag, AID, UserID, Account, Token, CenterSeq,
									OrderId, "805200000B" + transTime + mac2, failCount, callBack);
						}
					}

					@Override
					public void ErrorResponse(String code, String msg) {
						// The error is shown as a toast and is also passed on to the callback or
						// to the refund report.
						ToastUtils.showToast(context, msg + "", Toast.LENGTH_LONG);
						if (UseType.equals(TOW)) {
							callBack.result(FAIL, msg, null);
						} else {
							payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token, CenterSeq,
									OrderId, FAIL, msg + AUTO_REFUND_MSG, BUY_FAIL_CODE, tradeno, creditCardNumber,
									sstimes, taccode, callBack);
						}
					}

					@Override
					public void NetErrorResponse() {
						ToastUtils.showToast(context, context.getString(R.string.net_err), Toast.LENGTH_LONG);
						if (UseType.equals(TOW)) {
							callBack.result(FAIL, context.getString(R.string.net_err), null);
						} else {
							payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token, CenterSeq,
									OrderId, FAIL, context.getString(R.string.net_err) + AUTO_REFUND_MSG,
									BUY_FAIL_CODE, tradeno, creditCardNumber, sstimes, taccode, callBack);
						}
					}

					@Override
					public void LogoutResponse() {
					}
				}, true);
	}

	private void writeCard(final Context context, final int serviceType, final String serviceId, final Tag tag,
			final String AID, final String UserID, final String Account, final String Token, final String CenterSeq,
			final String OrderId, final String creditApdu, final int failCount, final PayResultCallBack callBack) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				showDialog(context, WRITE_MSG);
			}

			@Override
			protected String doInBackground(Void... params) {
				try {
					if (serviceType == 3) {
						return nfcRecharge(AID, creditApdu, tag);
					}
					// The SIM path returns SCC itself rather than a value from the card, so
					// taccode becomes 0000 after a SIM write.
					return SIMCardUtil.SCC.equals(SIMCardUtil.getInstance().recharge(creditApdu)) ? SCC : null;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				ProgressDialogUtils.hideCustomProgressDialog(dialog);
				if (serviceType != 3) {
					// The SIM channel is closed after every write, whether it succeeded or failed.
					SIMCardUtil.getInstance().closeChannel();
				}
				// Derived from the serial read at initialisation, for example 0009 gives 10. It is
				// computed even when the write failed.
				sstimes = String.valueOf(Integer.parseInt(StringEncode.hex16To10String(transSerialNumber)) + 1);
				boolean written = !StringUtils.isEmptyNull(result);
				if (serviceType == 3) {
					// Physical cards record the outcome locally: state 4 after a successful write,
					// 3 after a failed one.
					CardOperationResultManager.getInstance().saveCardOperationState(context, serviceId, written ? 4 : 3, "");
				}
				if (written) {
					taccode = result;
					payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token, CenterSeq, OrderId, SCC,
							BUY_SCC, BUY_SCC_CODE, tradeno, creditCardNumber, sstimes, taccode, callBack);
				} else if (serviceType == 3 && failCount < 2) {
					callBack.result(RCARD_WRITE_FAIL, "写卡失败，请将卡片重新放在NFC感应区", null);
				} else {
					payCompletion(context, SAVE_BUY_DATA, false, true, UserID, Account, Token, CenterSeq, OrderId, FAIL,
							"写卡失败" + AUTO_REFUND_MSG, BUY_FAIL_CODE, tradeno, creditCardNumber, sstimes, taccode,
							callBack);
				}
			}
		}.execute();
	}

	/**
	 * 上报充值结果（orderState "0" 成功，"1" 失败并退款）；网络异常时保存，之后重新上报
	 */
	public void payCompletion(final Context context, String dialogMsg, boolean isGetResMsg, boolean isShow,
			final String userID, final String account, final String token, final String centerSeq,
			final String orderId, final String code, final String msg, final String orderState, final String tradeno,
			final String creditCardNumber, final String sstimes, final String taccode, final PayResultCallBack callBack) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserID", userID);
		params.put("Account", account);
		params.put("Token", token);
		// A fixed request type and source code sent with every report.
		params.put("RqstType", "2");
		params.put("CenterSeq", centerSeq);
		params.put("OrderId", orderId);
		params.put("OrderState", orderState);
		params.put("RequestSource", "0000");
		// City fields are added after the common ones and can overwrite keys that already exist.
		putCompletionInfo(params, tradeno, creditCardNumber, sstimes, taccode);
		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_COMPLETION_URL, toJson(params),
				isShow ? dialogMsg : "", new VolleyNetworkHelper.PostResponseCallBack() {
					@Override
					public void SuccResponse(String result) {
						// Every outcome clears the saved abnormal-transaction marker, including a
						// network failure, where a row is stored instead.
						SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
						String rtnmsg = msg;
						try {
							// The server's RTNMSG replaces the local message when present;
							// otherwise msg is kept.
							rtnmsg = new JSONObject(result).optString("RTNMSG", msg);
						} catch (Exception e) {
						}
						// The code passed in, not the report's own outcome, decides what the
						// caller sees; only this branch returns the order id.
						callBack.result(code, rtnmsg, orderId);
					}

					@Override
					public void ErrorResponse(String errorCode, String message) {
						SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
						callBack.result(code, message, null);
					}

					@Override
					public void NetErrorResponse() {
						SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
						// On network failure the report is saved for a later resend, and the
						// caller still gets the original code, together with a network-error
						// message.
						UploadBuyResult row = new UploadBuyResult();
						row.setUserID(userID);
						row.setAccount(account);
						row.setToken(token);
						row.setCenterSeq(centerSeq);
						row.setOrderId(orderId);
						row.setOrderState(orderState);
						row.setTradeno(tradeno);
						row.setCreditCardNumber(creditCardNumber);
						row.setSstimes(sstimes);
						row.setTaccode(taccode);
						UploadBuyResultDao.getInstance(context).addOneData(row);
						callBack.result(code, context.getString(R.string.net_err), null);
					}

					@Override
					public void LogoutResponse() {
					}
				}, true);
	}
}
