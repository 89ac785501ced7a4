/*
 * Runs a complimentary-ticket top-up on the SIM card as a chain of asynchronous steps: getticket
 * starts a background card initialisation, buyConfirmation posts the card's reply to the server,
 * rechargeTask writes the server-issued MAC back to the card, and completion reports the outcome.
 * Each step starts the next from its completion handler, and every path ends with exactly one
 * PresenterTicketCallBack.result call, except when the server reports a logout. The card number
 * read in the first step is kept in the static simNo and read by buyConfirmation, so overlapping
 * runs would overwrite each other's value.
 */
package com.pelberex.onekiss.city.guangan;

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

public class GAPresenterTicket {
	/**
	 * Result codes handed to the callback; SCC marks success and FAIL marks failure in every step.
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
	 * Written by initRechargeTask's background step and read later by buyConfirmation.
	 */
	private static String simNo = "";

	/**
	 * Public entry point; it delegates to initRechargeTask, and the callback receives the final
	 * result asynchronously.
	 */
	public static void getticket(Context context, String AID, String UserID,
			String Account, String Token, String OrderId, String ReloadAmt,
			PresenterTicketCallBack callBack) {
		initRechargeTask(context, AID, UserID, Account, Token, OrderId,
				ReloadAmt, callBack);
	}

	private static void initRechargeTask(final Context context,
			final String AID, final String userID, final String account,
			final String token, final String orderId,
			final String reloadAmt, final PresenterTicketCallBack callBack) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			// The dialog is built when the task object is constructed, on the calling thread, and
			// is dismissed in onPostExecute.
			SFProgrssDialog ppdd = ProgressDialogUtils
			.showCustomProgrssDialog(
					context, INIT_CARD, true);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ppdd.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				// The channel is closed before the card-number read, so the sequence starts from
				// no open channel.
				SIMCardUtil.getInstance().closeChannel();
				String s = "";
				try {
					simNo = SIMCardUtil.getInstance().sendApduCommand(AID, "00b0950c08");
				} catch (IOException e) {
					// An unreadable card yields "", which onPostExecute turns into the
					// card-initialisation failure callback.
					return s;
				}
				try{
				int mo = Integer.parseInt(reloadAmt);
				String money = StringEncode.hex10To16String(mo);
				int size = money.length();
				// Left-pads the amount to 8 characters; if hex10To16String returns "64", money
				// becomes "00000064".
				if (size < 8) {
					for (int i = 0; i < 8 - size; i++) {
						money = "0" + money;
					}
				}
				money = "805000020B01" + money + "000100000001";
				s = SIMCardUtil.getInstance().getInitrecharge(AID, money);
				// A non-numeric reloadAmt, a card exception or an empty card reply all fall
				// through to the empty result below.
				if(!s.equals(""))
					return s;
			}catch(Exception e){
				
			}
			s = "";
			return s;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (ppdd != null && ppdd.isShowing()) {
					ppdd.dismiss();
				}
				// result is never null here, because doInBackground returns either "" or a
				// non-empty card reply.
				if (result.equals("")) {
					callBack.result(FAIL, INIT_CARD_FALIL);
				} else {
					buyConfirmation(context, AID, userID, account, token,
							orderId, reloadAmt, result, callBack);
				}
			}
		};
		task.execute();
	}

	private static void buyConfirmation(final Context context,
			final String AID, final String UserID, final String Account,
			final String Token, final String OrderId, final String ReloadAmt,
			final String rechargeIninRes,
			final PresenterTicketCallBack buyCallBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", UserID);
		params.put("Account", Account);
		params.put("Token", Token);
		params.put("OrderId", OrderId);
		params.put("CardId", simNo);
		// The server gets the original decimal string zero-padded to 8 characters, so "100"
		// becomes "00000100", unlike the converted value sent to the card.
		int size = ReloadAmt.length();
		String va = ReloadAmt;
		if (size < 8) {
			for (int i = 0; i < 8 - size; i++) {
				va = "0" + va;
			}
		}
		params.put("ReloadAmt", va);
		// The card reply is sliced by fixed offsets into 8+4+2+2+8+8 characters, so it must be at
		// least 32 characters long or substring throws.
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
		JSONObject JS = null;
		try {
			JS = new JSONObject(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		VolleyNetworkHelper.doPostResultJson(context,
				ServiceUrlConstant.RECEIVE_COMPLIMENTARY_TICKET, JS,
				GET_MSG_MSG, new VolleyNetworkHelper.PostResponseCallBack() {

					@Override
					public void SuccResponse(String data) {
						final String mac;
						String _mac;
						String CenterSeq = "";
						String TransTime = "";
						String RTNMSG = "";
						try {
							JSONObject jsonObject = new JSONObject(data);
							_mac = jsonObject.getString("MAC2");
							CenterSeq = jsonObject.getString("CenterSeq");
							TransTime = jsonObject.getString("TransTime");
							// RTNMSG is optional and defaults to "", while the three fields above
							// are required.
							RTNMSG = jsonObject.optString("RTNMSG", "");
						} catch (Exception e) {
							_mac = "";
							CenterSeq = "";
							TransTime = "";
						}
						// A missing MAC2, CenterSeq or TransTime ends the flow with BUY_FAIL, and
						// no completion report is sent.
						if (StringUtils.isEmpty(_mac)
								|| StringUtils.isEmpty(CenterSeq)
								|| StringUtils.isEmpty(TransTime)) {
							ToastUtils.showToast(context,
									context.getString(R.string.data_exception),
									Toast.LENGTH_LONG);
							buyCallBack.result(FAIL, BUY_FAIL);
							return;
						}
						// Builds the card command from a fixed prefix, then TransTime, then MAC2,
						// in that order.
						_mac = "805200000B" + TransTime + _mac;
						mac = _mac;
						rechargeTask(context, UserID, Account, Token, OrderId,
								mac, CenterSeq, RTNMSG, buyCallBack);
					}

					@Override
					public void ErrorResponse(String requestType, String errMsg) {
						ToastUtils.showToast(context, errMsg + "",
								Toast.LENGTH_LONG);
						buyCallBack.result(FAIL, BUY_FAIL);
					}

					@Override
					public void LogoutResponse() {
					}

					@Override
					public void NetErrorResponse() {
						ToastUtils.showToast(context,
								context.getString(R.string.net_err),
								Toast.LENGTH_LONG);
						buyCallBack.result(FAIL, BUY_FAIL);
					}
				}, true);
	}

	private static void rechargeTask(final Context context,
			final String userID, final String account, final String token,
			final String orderId, final String mac, final String centerSeq,
			final String RTNMSG, final PresenterTicketCallBack callBack) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			SFProgrssDialog pd = ProgressDialogUtils.showCustomProgrssDialog(
					context, BUY_MSG, true);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				String s;
				try {
					// Any exception from the card write is mapped to FAIL instead of reaching
					// onPostExecute.
					s = SIMCardUtil.getInstance().recharge(mac);
				} catch (Exception e) {
					s = FAIL;
				}
				return s;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				String code = SCC;
				String msg = RTNMSG;
				// OrderState "0" reports success to the server; "1" is used when the card write
				// returned SIMCardUtil.FAIL.
				String orderState = "0";
				if (result.equals(SIMCardUtil.FAIL)) {
					code = FAIL;
					msg = BUY_FAIL;
					orderState = "1";
				}
				// completion runs on both branches, so the server is told about failed card writes
				// too.
				completion(context, userID, account, token, centerSeq,
						orderId, orderState, code, msg, callBack);
			}
		};
		task.execute();
	}

	/**
	 * Public, so it can also be called outside the flow above; code and msg decide what the
	 * callback receives if the server reply has no RTNMSG.
	 */
	public static void completion(final Context context, final String userID,
			final String account, final String token, final String centerSeq,
			final String orderId, final String orderState, final String code,
			final String msg, final PresenterTicketCallBack callBack) {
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
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		VolleyNetworkHelper.doPostResultJson(context,
				ServiceUrlConstant.PAY_COMPLETION_URL, JS, SAVE_BUY_DATA,
				new VolleyNetworkHelper.PostResponseCallBack() {

					@Override
					public void SuccResponse(String data) {
						// A successful upload clears any previously stored unsent completion
						// record.
						SharePreferenceManager.instance()
								.saveUploadGetComplimentaryTicketResult(
										context, "");
						String RTNMSG = "";
						try {
							JSONObject jsonObject = new JSONObject(data);
							// The server's RTNMSG is preferred; if it is missing or the reply is
							// not JSON, the message falls back according to code.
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
					public void ErrorResponse(String requestType, String errMsg) {
						ToastUtils.showToast(context, errMsg + "",
								Toast.LENGTH_LONG);
						// Stores the record comma-joined in the same order as completion's
						// parameters, so it can be split back into a call; a comma inside any
						// value would shift the fields.
						String param = userID + "," + account + "," + token
								+ "," + centerSeq + "," + orderId + ","
								+ orderState + "," + code + "," + msg;
						SharePreferenceManager.instance()
								.saveUploadGetComplimentaryTicketResult(
										context, param);
						// The callback still gets the card-side code even though the upload
						// failed, because the card write has already happened.
						String RTNMSG = BUY_SCC;
						if (code.equals(FAIL)) {
							RTNMSG = BUY_FAIL;
						}
						callBack.result(code, RTNMSG);
					}

					@Override
					public void LogoutResponse() {

					}

					@Override
					public void NetErrorResponse() {
						ToastUtils.showToast(context,
								context.getString(R.string.data_exception),
								Toast.LENGTH_LONG);
						// Same handling as ErrorResponse: the record is kept for a later upload
						// and the card result is reported.
						String param = userID + "," + account + "," + token
								+ "," + centerSeq + "," + orderId + ","
								+ orderState + "," + code + "," + msg;
						SharePreferenceManager.instance()
								.saveUploadGetComplimentaryTicketResult(
										context, param);
						String RTNMSG = BUY_SCC;
						if (code.equals(FAIL)) {
							RTNMSG = BUY_FAIL;
						}
						callBack.result(code, RTNMSG);
					}
				}, true);
	}

}
