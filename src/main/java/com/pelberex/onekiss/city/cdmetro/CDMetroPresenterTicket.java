/*
 * Tops up the SIM card for a complimentary ticket through a fixed chain of steps. initRechargeTask
 * reads the card number and sends an initialize command to the card off the main thread, and
 * buyConfirmation posts the fields of the card's reply to the server. rechargeTask then sends the
 * server's reply back to the card, and completion reports the outcome to the server. Each step
 * starts the next one only when it succeeds. The static simNo is written by the first step and
 * read by buyConfirmation, so overlapping calls share it.
 */
package com.pelberex.onekiss.city.cdmetro;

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

public class CDMetroPresenterTicket {

	private static String simNo = "";
	/**
	 * Result codes passed to the callback. rechargeTask also uses FAIL as its background result
	 * when recharge throws.
	 */
	public  static String SCC = "0000",FAIL ="1111";
	private static String BUY_SCC = "获取赠票成功", BUY_FAIL = "获取赠票失败", BUY_MSG = "获取赠票...", GET_MSG_MSG = "获取赠票信息...", SAVE_BUY_DATA = "保存信息...",INIT_CARD = "初始化卡片...",INIT_CARD_FALIL = "初始化卡片失败";
	/**
	 * Returns at once. The outcome arrives later through callBack as SCC or FAIL with a message.
	 */
	public static void getticket(final Context context, final String AID, final String UserID, final String Account, final String Token, final String OrderId, final String ReloadAmt, final PresenterTicketCallBack callBack) {
		initRechargeTask(context,AID,UserID,Account,Token,OrderId,ReloadAmt, callBack);
	}

	private static void initRechargeTask(final Context context, final String AID, final String userID,final  String account, final String token, final String orderId, final String reloadAmt, final PresenterTicketCallBack callBack) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			SFProgrssDialog ppdd = null;
			
			{
				// The dialog is created in the instance initializer, so it exists when the task is
				// constructed. onPreExecute shows it and onPostExecute dismisses it.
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
				String s = "";
				try {
					// An IOException from the card read ends the task with an empty result, which
					// onPostExecute reports as a card initialization failure.
					simNo = SIMCardUtil.getInstance().sendApduCommand(AID, "00b0950c08");
				} catch (IOException e1) {
					return s;
				}
				try{
					// The amount is parsed as a decimal int. A non-numeric value throws, and the
					// catch below turns that into the empty failure result.
					int mo = Integer.parseInt(reloadAmt);
					String money = StringEncode.hex10To16String(mo);
					int size = money.length();
					// Left-pads the converted amount to 8 characters; for example, a 3-character
					// result gets five zeros. A result already 8 or more characters long is kept
					// unchanged.
					if(size < 8){
						for(int i=0;i<8-size;i++){
							money = "0"+money;
						}
					}
					// The padded amount is placed between a fixed prefix and a fixed suffix to
					// form the command sent to the card.
					money = "805000020B01"+money+"000100000001";
					s = SIMCardUtil.getInstance().getInitrecharge(AID, money);
				// Only a non-empty card reply counts as success; an empty reply falls through to
				// the final return "".
				if(!s.equals("")){
					return s;
				}
				}catch(Exception e){
					return "";
				}
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(ppdd != null && ppdd.isShowing()){
					ppdd.dismiss();
				}
				// An empty result covers every failure in doInBackground: the read error, a bad
				// amount, an exception or an empty card reply.
				if(result.equals("")){
					callBack.result(FAIL, INIT_CARD_FALIL);
				}else{
				buyConfirmation(context,AID, userID, account, token, orderId,reloadAmt,result, callBack);
				}
			}
		};
		task.execute();
	}
	
	private static void buyConfirmation(final Context context,final String AID,final String UserID,final String Account,final String Token,final String OrderId,final String ReloadAmt,final String rechargeIninRes, final PresenterTicketCallBack buyCallBack) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("UserID", UserID);
		params.put("Account", Account);
		params.put("Token", Token);
		params.put("OrderId", OrderId);
		params.put("CardId", simNo);
		// Pads the decimal amount string to 8 characters, unlike the padding in initRechargeTask;
		// "100" becomes "00000100".
		int size = ReloadAmt.length();
		String va = ReloadAmt;
		if(size < 8){
			for(int i=0;i<8-size;i++){
				va = "0"+va;
			}
		}
		params.put("ReloadAmt", va);
		
		// The card reply is split at fixed offsets into six fields spanning 32 characters. A
		// shorter reply throws StringIndexOutOfBoundsException here, and no catch in this method
		// handles it.
		String CardBalance = rechargeIninRes.substring(0, 8);
		String TransSerialNumber = rechargeIninRes.substring(8, 12);
		String KeyVer = rechargeIninRes.substring(12, 14);
		String AlgIdentify = rechargeIninRes.substring(14, 16);
		String CardRandom = rechargeIninRes.substring(16, 24);
		String MAC1 = rechargeIninRes.substring(24, 32);
		
		params.put("CardId", simNo);
		params.put("CardBalance", CardBalance);
		params.put("TransSerialNumber", TransSerialNumber);
		params.put("KeyVer", KeyVer );
		params.put("AlgIdentify", AlgIdentify);
		params.put("CardRandom", CardRandom);
		params.put("MAC1", MAC1);
		
		// The map goes through Gson to a JSONObject. If that fails, JS stays null and is posted as
		// it is.
		Gson gson = new Gson();
		String json = gson.toJson(params);
		JSONObject JS = null;
		try {
			JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.RECEIVE_COMPLIMENTARY_TICKET, JS, GET_MSG_MSG, new VolleyNetworkHelper.PostResponseCallBack() {

			@Override
			public void SuccResponse(String result) {
				String RTNMSG = "",mac = "",CenterSeq = "",TransTime = "";
				try {
					JSONObject jsonObject = new JSONObject(result);
					mac = jsonObject.getString("MAC2");
					CenterSeq = jsonObject.getString("CenterSeq");
					TransTime = jsonObject.getString("TransTime");
					RTNMSG = jsonObject.getString("RTNMSG");
				} catch (Exception e) {
					mac = "";
					CenterSeq = "";
					TransTime = "";
				}
				// All four keys must be present: if getString("RTNMSG") throws after the others
				// were read, the catch clears mac, CenterSeq and TransTime, so this check fails as
				// well.
				if(StringUtils.isEmpty(mac) || StringUtils.isEmpty(CenterSeq) || StringUtils.isEmpty(TransTime)){
					ToastUtils.showToast(context,context.getString(R.string.data_exception), Toast.LENGTH_LONG);
					buyCallBack.result(FAIL, BUY_FAIL);
				}else{
					// The command for the card is the fixed prefix, then TransTime, then MAC2.
					mac = "805200000B"+TransTime+mac;
				rechargeTask(context,UserID, Account, Token, OrderId, mac, CenterSeq,RTNMSG, buyCallBack);
				}
			}

			@Override
			public void ErrorResponse(String code, String msg) {
				ToastUtils.showToast(context,msg + "" , Toast.LENGTH_LONG);
				buyCallBack.result(FAIL, BUY_FAIL);
			}

			@Override
			public void NetErrorResponse() {
				ToastUtils.showToast(context,context.getString(R.string.net_err), Toast.LENGTH_LONG);
				buyCallBack.result(FAIL, BUY_FAIL);
			}

			@Override
			public void LogoutResponse() {
			}
		}, true);
	}
	
	private static void rechargeTask(final Context context, final String userID, final String account, final String token, final String orderId, final String mac, final String centerSeq, final String RTNMSG
			, final PresenterTicketCallBack callBack) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			SFProgrssDialog pd = null;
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
				String s = "";
				 try {
					 // Any exception from recharge becomes FAIL.
					 s = SIMCardUtil.getInstance().recharge(mac);
				} catch (Exception e) {
					 s = FAIL;
				}
				return s;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(pd != null && pd.isShowing()){
					pd.dismiss();
				}
				// The default is success, carrying the server's RTNMSG and order state "0". Only a
				// result equal to SIMCardUtil.FAIL switches to failure. completion runs in both
				// cases, so the server receives either outcome.
				String code = SCC,msg = RTNMSG,orderState = "0";
				if(result.equals(SIMCardUtil.FAIL)){
					code = FAIL;
					msg = BUY_FAIL;
					orderState = "1";
				}
				completion(context,userID, account, token, centerSeq, orderId, orderState,code,msg, callBack);
			}
		};
		task.execute();
	}

	/**
	 * Posts the final order state to the server. The callback receives this method's code
	 * argument, not a result from the server. The server reply only affects the message text and
	 * the saved record.
	 */
	public static void completion(final Context context, final String userID, final String account, final String token, final String centerSeq, final String orderId, final String orderState,final String code,final String msg, final PresenterTicketCallBack callBack) {
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("UserID", userID);
		params.put("Account", account);
		params.put("Token", token);
		params.put("RqstType", "2");
		params.put("CenterSeq", centerSeq);
		params.put("OrderId", orderId);
		params.put("OrderState", orderState);	// 0：成功，1：失败
		params.put("RequestSource", "0000");
		params.put("User_number", "");	//城市卡编号
		params.put("Balance", "");	//卡余额
		params.put("Ph_card_no", "");	//交通刷卡卡片内部编号
		params.put("Posseq", "");	//交通系统透传信息
		
		Gson gson = new Gson();
		String json = gson.toJson(params);
		JSONObject JS = null;
		try {
			JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyNetworkHelper.doPostResultJson(context, ServiceUrlConstant.PAY_COMPLETION_URL, JS, SAVE_BUY_DATA, new VolleyNetworkHelper.PostResponseCallBack() {

			@Override
			public void SuccResponse(String result) {
				// On a server reply, the saved record is overwritten with an empty string.
				SharePreferenceManager.instance().saveUploadGetComplimentaryTicketResult(context, "");
				String RTNMSG = "";
				try {
					JSONObject jsonObject = new JSONObject(result);
					RTNMSG = jsonObject.getString("RTNMSG");
				} catch (Exception e) {
					// If the reply is not JSON or lacks RTNMSG, the message comes from code
					// instead.
					if(code.equals(SCC)){
						RTNMSG =BUY_SCC;
					}else{
						RTNMSG = BUY_FAIL;
					}
				}
				callBack.result(code, RTNMSG);
			}

			@Override
			public void ErrorResponse(String code1, String msg1) {
				ToastUtils.showToast(context,msg1 + "" , Toast.LENGTH_LONG);
				// The parameters are named code1 and msg1, so code and msg here are the method's
				// own arguments. The record joins nine arguments with commas in a fixed order and
				// is saved through SharePreferenceManager.
				String s = userID+","+account+","+token+","+centerSeq+","+orderId+","+orderState+","+code+","+msg;
				SharePreferenceManager.instance().saveUploadGetComplimentaryTicketResult(context, s);
				// The message depends only on code: FAIL gives BUY_FAIL, and any other code gives
				// BUY_SCC.
				String RTNMSG =BUY_SCC;
				if(code.equals(FAIL)){
					RTNMSG = BUY_FAIL;
				}
				callBack.result(code, RTNMSG);
			}

			@Override
			public void NetErrorResponse() {
				ToastUtils.showToast(context,context.getString(R.string.data_exception), Toast.LENGTH_LONG);
				// Like ErrorResponse, this record and the callback use this method's own code
				// and msg.
				String s = userID+","+account+","+token+","+centerSeq+","+orderId+","+orderState+","+code+","+msg;
				SharePreferenceManager.instance().saveUploadGetComplimentaryTicketResult(context, s);
				String RTNMSG =BUY_SCC;
				if(code.equals(FAIL)){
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
