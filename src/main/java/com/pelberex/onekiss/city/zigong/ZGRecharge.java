/*
 * Finishes a Zigong recharge after payment. payresult first queries the pay result through
 * getPayresult. On success, a transfer (UseType 2) goes to buyConfirmation, a Zigong IC card
 * (serviceType 3) runs a CardScript, and other cards are passed to ZGPresenterTicket. A CardScript
 * checks the tapped card number, then alternates server posts (RqstType 1, 2, 3) with two card
 * writes, carrying the session, last command, card reply and serial between them. Server failures,
 * card failures past the retry limit and the final success all end in payCompletion, which reports
 * the order state and passes the caller's code to the PayResultCallBack.
 */
package com.pelberex.onekiss.city.zigong;

import android.content.Context;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.common.uitl.StringUtils;
import com.google.gson.Gson;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.bean.GetServiceRequest;
import com.pelberex.onekiss.bean.UploadBuyResult;
import com.pelberex.onekiss.bean.ZiGongAPDU;
import com.pelberex.onekiss.bean.ZiGongAPDUList;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.dao.UploadBuyResultDao;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.nfc.card.CardOperationResultManager;
import com.pelberex.onekiss.order.callback.PayResultCallBack;
import com.pelberex.onekiss.util.CommonUtils;
import com.pelberex.onekiss.util.DateUtil;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.pelberex.onekiss.util.ToastUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自贡充值：支付结果查询；手机一卡通（SIM）走 ZGPresenterTicket 的服务器指令脚本，
 * 自贡 IC 卡（service type 3）先核对卡号，再以同一脚本经 ZGCpuCardWriter 写卡；转账确认；上报充值结果
 */
public class ZGRecharge {

	/**
	 * Result codes handed to PayResultCallBack; SCC is also what getPayresult reports for any
	 * successful query.
	 */
	public static final String SCC = "0000";
	public static final String FAIL = "1111";
	/**
	 * UseType values sent to the server; TOW routes payresult to buyConfirmation instead of a card
	 * write.
	 */
	public static String TOW = "2";// 圈卡转账
	public static String ONE = "1";// 圈存
	public static String RECHARGE_SCC = "充值成功";
	/**
	 * OrderState values; the card script sends RECHARGE_FAIL_CODE, together with AUTO_REFUND_MSG,
	 * whenever it gives up.
	 */
	public static String RECHARGE_SCC_CODE = "0";
	public static String RECHARGE_FAIL_CODE = "1";
	/**
	 * RCARD_WRITE_FAIL and RCARD_DISACCORD are returned while failCount is below 2, leaving the
	 * order open so the caller can retry the card.
	 */
	public static String RCARD_WRITE_FAIL = "2222";
	public static String RCARD_DISACCORD = "3333";
	/** 充值时间（yyyyMMddHHmmss） */
	public static String buyTime = "";

	private static final String AUTO_REFUND_MSG = ",已执行自动退款";
	private static final String COMPLIMENTARY_SCC = "转账成功";

	private static ZGRecharge instance;
	private Context context;

	private ZGRecharge() {
	}

	/**
	 * Lazily creates the shared instance and replaces its context with the latest caller's on
	 * every call.
	 */
	public static synchronized ZGRecharge instance(Context context) {
		if (instance == null) {
			instance = new ZGRecharge();
		}
		instance.context = context;
		return instance;
	}

	/**
	 * Round-trips through Gson to turn a bean or map into an org.json object; e.g. a map with key
	 * UserID becomes {"UserID":...}. Returns null if conversion throws.
	 */
	private static JSONObject toJson(Object request) {
		try {
			return new JSONObject(new Gson().toJson(request));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 查询支付结果：0000 已支付，1111 未支付或失败，-1 网络异常
	 */
	public void getPayresult(final Context context, int serviceType, String serviceId, Tag tag, String AID,
			String simNo, String userID, String account, String token, String centerSeq, String orderId,
			String payment, String useType, String recvAcc, String reloadAmt, final PayResultCallBack callBack) {
		// Only the account, order and payment fields are sent; ToThirdPay is fixed to "0" and
		// QueryWriteResult is empty.
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", userID);
		params.put("Account", account);
		params.put("Token", token);
		params.put("CenterSeq", centerSeq);
		params.put("OrderId", orderId);
		params.put("Payment", payment);
		params.put("ToThirdPay", "0");
		params.put("QueryWriteResult", "");
		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_RESULT_URL, toJson(params), "",
				new VolleyNetworkHelper.PostResponseCallBack() {
					@Override
					public void SuccResponse(String result) {
						// Any successful response counts as paid; the body is not read.
						callBack.result(SCC, "", null);
					}

					@Override
					public void ErrorResponse(String code, String msg) {
						callBack.result(FAIL, msg, null);
					}

					@Override
					public void NetErrorResponse() {
						callBack.result(ZGPresenterTicket.NET_ERR_FAIL, context.getString(R.string.net_err), null);
					}

					@Override
					public void LogoutResponse() {
					}
				}, true);
	}

	/**
	 * 已支付的订单写卡：转账直接确认，SIM 卡与 IC 卡按服务器脚本圈存
	 */
	public void payresult(final Context context, final int serviceType, final String serviceId, final Tag tag,
			final String AID, final String cardNo, final int failCount, final String userID, final String account,
			final String token, final String centerSeq, final String orderId, final String payment,
			final String useType, final String recvAcc, final String reloadAmt, final PayResultCallBack callBack) {
		getPayresult(context, serviceType, serviceId, tag, AID, cardNo, userID, account, token, centerSeq, orderId,
				payment, useType, recvAcc, reloadAmt, new PayResultCallBack() {
					@Override
					public void result(String code, String msg, String id) {
						// Every non-SCC code, including a network error, is collapsed to FAIL
						// here.
						if (!SCC.equals(code)) {
							callBack.result(FAIL, msg, null);
						} else if (TOW.equals(useType)) {
							buyConfirmation(context, serviceType, serviceId, tag, AID, cardNo, userID, account, token,
									centerSeq, orderId, payment, useType, recvAcc, callBack);
						} else if (serviceType == 3) {
							// A fresh CardScript per call keeps its step state separate for each
							// order.
							new CardScript(context, serviceId, tag, AID, cardNo, failCount, userID, account, token,
									centerSeq, orderId, useType, recvAcc, reloadAmt, callBack).stepOne();
						} else {
							ZGPresenterTicket.instance(context).recharge(context, userID, account, token, centerSeq,
									recvAcc, reloadAmt, orderId, useType, AID, "", new PayResultCallBack() {
										@Override
										public void result(String code, String msg, String orderId) {
											// buyTime is stamped only on success; the result is
											// then passed on unchanged.
											if (SCC.equals(code)) {
												buyTime = DateUtil.getNowDate();
											}
											callBack.result(code, msg, orderId);
										}
									});
						}
					}
				});
	}

	/**
	 * IC 卡的服务器指令脚本：RqstType 1 取指令列表（初始化），2 以卡片应答取写卡指令，3 确认
	 */
	private class CardScript {
		private final Context context;
		private final String serviceId, AID, cardNo, userID, account, token, centerSeq, orderId, useType, recvAcc,
				reloadAmt;
		private final Tag tag;
		private final int failCount;
		private final PayResultCallBack callBack;
		/**
		 * State carried between server steps: SessionID from RqstType 1, the last command written,
		 * the card's reply to it, and Serial from RqstType 2.
		 */
		private String sessionID = "";
		private String lastAPDU = "";
		private String lastReply = "";
		private String serial = "";

		CardScript(Context context, String serviceId, Tag tag, String AID, String cardNo, int failCount, String userID,
				String account, String token, String centerSeq, String orderId, String useType, String recvAcc,
				String reloadAmt, PayResultCallBack callBack) {
			this.context = context;
			this.serviceId = serviceId;
			this.tag = tag;
			this.AID = AID;
			this.cardNo = cardNo;
			this.failCount = failCount;
			this.userID = userID;
			this.account = account;
			this.token = token;
			this.centerSeq = centerSeq;
			this.orderId = orderId;
			this.useType = useType;
			this.recvAcc = recvAcc;
			this.reloadAmt = reloadAmt;
			this.callBack = callBack;
		}

		private Map<String, String> request(String rqstType) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("UserID", userID);
			params.put("Account", account);
			params.put("CenterSeq", centerSeq);
			params.put("OrderId", orderId);
			params.put("UseType", useType);
			params.put("CardId", cardNo);
			params.put("RecvAcc", recvAcc);
			params.put("ReloadAmt", reloadAmt);
			params.put("RqstType", rqstType);
			params.put("AppAid", AID);
			params.put("AppVersion", CommonUtils.getVersion(context));
			params.put("TerminalNo", ZGPresenterTicket.TerminalNo);
			// The card number is sent both as CardId and as AppSerial.
			params.put("AppSerial", cardNo);
			params.put("SessionID", sessionID);
			// Steps after the first report the previous write. lastReply is split so that its last
			// four characters are the status word; e.g. "1234AB9000" gives LastApduSW "9000" and
			// LastData "1234AB". A reply shorter than four characters sends both as empty.
			if (!rqstType.equals("1")) {
				params.put("ExcuteNum", "1");
				params.put("LastAPDU", lastAPDU);
				params.put("LastApduSW", lastReply.length() >= 4 ? lastReply.substring(lastReply.length() - 4) : "");
				params.put("LastData", lastReply.length() >= 4 ? lastReply.substring(0, lastReply.length() - 4) : "");
				params.put("Serial", serial);
			}
			return params;
		}

		void stepOne() {
			// Without a tag, the write fails as retryable before any server call.
			if (tag == null) {
				callBack.result(RCARD_WRITE_FAIL, "卡片不在感应区域", null);
				return;
			}
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					// Reads from the card off the main thread; the result is compared below with
					// the paid card number.
					return ZGCpuCardReader.getInstance().sendApduCommand(tag, serviceId, AID, "00B0950C08");
				}

				@Override
				protected void onPostExecute(String tapped) {
					// Case-insensitive match; a null read never matches.
					if (cardNo.equalsIgnoreCase(tapped)) {
						initialise();
					} else if (failCount < 2) {
						callBack.result(RCARD_DISACCORD, "卡片已更换，请将原卡片重新放在NFC感应区", null);
					} else {
						payCompletion(context, "", false, true, userID, account, token, centerSeq, orderId,
								RCARD_DISACCORD, "卡片已更换" + AUTO_REFUND_MSG, RECHARGE_FAIL_CODE, callBack);
					}
				}
			}.execute();
		}

		private void initialise() {
			post("1", new Step() {
				public void answer(ZiGongAPDU apdu) {
					// An empty command list ends the order as failed rather than writing nothing.
					if (apdu.APDUList == null || apdu.APDUList.isEmpty()) {
						failed(context.getString(R.string.data_exception));
						return;
					}
					sessionID = apdu.SessionID;
					// Only the last command in the list is reported back as LastAPDU; e.g. for
					// three commands, the third.
					lastAPDU = apdu.APDUList.get(apdu.APDUList.size() - 1).APDU;
					write(apdu.APDUList, 1);
				}
			});
		}

		private void stepTwo() {
			post("2", new Step() {
				public void answer(ZiGongAPDU apdu) {
					if (StringUtils.isEmpty(apdu.APDU)) {
						failed(context.getString(R.string.data_exception));
						return;
					}
					serial = apdu.Serial;
					lastAPDU = apdu.APDU;
					// The single command from step 2 is wrapped in a one-element list so that
					// write can send it like the step-1 list.
					List<ZiGongAPDUList> list = new ArrayList<ZiGongAPDUList>();
					ZiGongAPDUList one = new ZiGongAPDUList();
					one.APDU = apdu.APDU;
					list.add(one);
					write(list, 2);
				}
			});
		}

		private void stepThree() {
			post("3", new Step() {
				public void answer(ZiGongAPDU apdu) {
					// The step-3 answer is not inspected; any parsed response marks the recharge
					// done, saves card state 4 and reports success.
					buyTime = DateUtil.getNowDate();
					CardOperationResultManager.getInstance().saveCardOperationState(context, serviceId, 4, "");
					payCompletion(context, "", false, true, userID, account, token, centerSeq, orderId, SCC,
							RECHARGE_SCC, RECHARGE_SCC_CODE, callBack);
				}
			});
		}

		/**
		 * Sends a command list with ZGCpuCardWriter in the background; step 1 leads to stepTwo,
		 * and any other step leads to stepThree.
		 */
		private void write(final List<ZiGongAPDUList> list, final int step) {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					try {
						return ZGCpuCardWriter.getInstance().sendApduCommand(AID, list, tag, step);
					} catch (Exception e) {
						// A thrown exception becomes null and is handled as a write failure.
						return null;
					}
				}

				@Override
				protected void onPostExecute(String reply) {
					// The whole reply must end with status 9000. Otherwise card state 3 is saved
					// and, under the retry limit, the caller gets RCARD_WRITE_FAIL without the
					// order being reported.
					if (reply == null || !reply.endsWith("9000")) {
						CardOperationResultManager.getInstance().saveCardOperationState(context, serviceId, 3, "");
						if (failCount < 2) {
							callBack.result(RCARD_WRITE_FAIL, "写卡失败", null);
						} else {
							failed("写卡失败");
						}
						return;
					}
					// Stored before moving on so that the next request can report it.
					lastReply = reply;
					if (step == 1) {
						stepTwo();
					} else {
						stepThree();
					}
				}
			}.execute();
		}

		private void failed(String msg) {
			// Every failure after the card check reports FAIL with orderState "1" and the refund
			// note appended.
			payCompletion(context, "", false, true, userID, account, token, centerSeq, orderId, FAIL,
					msg + AUTO_REFUND_MSG, RECHARGE_FAIL_CODE, callBack);
		}

		private void post(String rqstType, final Step step) {
			VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.ZI_GONG_RECHARGE,
					toJson(request(rqstType)), "", new VolleyNetworkHelper.PostResponseCallBack() {
						@Override
						public void SuccResponse(String result) {
							// Parsed with fastjson; a null result, and any error or network
							// failure, all end in failed, so the order is reported as failed.
							ZiGongAPDU apdu = JSON.parseObject(result, ZiGongAPDU.class);
							if (apdu == null) {
								failed(context.getString(R.string.data_exception));
							} else {
								step.answer(apdu);
							}
						}

						@Override
						public void ErrorResponse(String code, String msg) {
							failed(msg);
						}

						@Override
						public void NetErrorResponse() {
							failed(context.getString(R.string.net_err));
						}

						@Override
						public void LogoutResponse() {
						}
					}, true);
		}
	}

	private interface Step {
		/**
		 * Receives the parsed server answer for one CardScript step.
		 */
		void answer(ZiGongAPDU apdu);
	}

	/**
	 * 转账确认（UseType 2）
	 */
	public void buyConfirmation(final Context context, int serviceType, String serviceId, Tag tag, String AID,
			String cardNo, String UserID, String Account, String Token, String CenterSeq, String OrderId,
			String Payment, String UseType, String RecvAcc, final PayResultCallBack callBack) {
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
		// Builds the confirmation body as a GetServiceRequest serialized through Gson.
		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_CONFIRM_URL, toJson(request), "",
				new VolleyNetworkHelper.PostResponseCallBack() {
					@Override
					public void SuccResponse(String result) {
						String rtnmsg = "";
						try {
							// Uses the server's RTNMSG, falling back to COMPLIMENTARY_SCC when it
							// is empty or the body cannot be parsed.
							rtnmsg = new JSONObject(result).optString("RTNMSG");
						} catch (Exception e) {
						}
						callBack.result(SCC, StringUtils.isEmpty(rtnmsg) ? COMPLIMENTARY_SCC : rtnmsg, null);
					}

					@Override
					public void ErrorResponse(String code, String msg) {
						callBack.result(FAIL, msg, null);
					}

					@Override
					public void NetErrorResponse() {
						// Unlike getPayresult, a network error here reports FAIL.
						callBack.result(FAIL, context.getString(R.string.net_err), null);
					}

					@Override
					public void LogoutResponse() {
					}
				}, true);
	}

	/**
	 * 上报充值结果（orderState "0" 成功，"1" 失败并退款）；成功时把 orderId 交给回调，网络异常时保存待重传
	 */
	public void payCompletion(final Context context, String dialogMsg, boolean isGetResMsg, boolean isShow,
			final String userID, final String account, final String token, final String centerSeq,
			final String orderId, final String code, final String msg, final String orderState,
			final PayResultCallBack callBack) {
		// RqstType is fixed to "2" and RequestSource to "0000" for this report.
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", userID);
		params.put("Account", account);
		params.put("Token", token);
		params.put("RqstType", "2");
		params.put("CenterSeq", centerSeq);
		params.put("OrderId", orderId);
		params.put("OrderState", orderState);
		params.put("RequestSource", "0000");
		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_COMPLETION_URL, toJson(params),
				isShow ? dialogMsg : "", new VolleyNetworkHelper.PostResponseCallBack() {
					@Override
					public void SuccResponse(String result) {
						// A delivered report clears the saved abnormal transaction; the callback
						// gets the caller's code, the server's RTNMSG (or msg), and orderId.
						SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
						String rtnmsg = msg;
						try {
							rtnmsg = new JSONObject(result).optString("RTNMSG", msg);
						} catch (Exception e) {
						}
						callBack.result(code, rtnmsg, orderId);
					}

					@Override
					public void ErrorResponse(String errorCode, String message) {
						ToastUtils.showToast(context, message + "", Toast.LENGTH_LONG);
						// The caller's code is passed through even though the report was rejected,
						// along with the server message and no orderId.
						callBack.result(code, message, null);
					}

					@Override
					public void NetErrorResponse() {
						// An undelivered report is saved to UploadBuyResultDao with its orderState
						// so it can be sent later; the caller still gets its own code.
						UploadBuyResult row = new UploadBuyResult();
						row.setUserID(userID);
						row.setAccount(account);
						row.setToken(token);
						row.setCenterSeq(centerSeq);
						row.setOrderId(orderId);
						row.setOrderState(orderState);
						UploadBuyResultDao.getInstance(context).addOneData(row);
						callBack.result(code, context.getString(R.string.net_err), null);
					}

					@Override
					public void LogoutResponse() {
					}
				}, true);
	}
}
