/*
 * Loads a complimentary-ticket amount onto a SIM-based card in a chain of asynchronous steps, each
 * started from the previous step's completion handler. getticket starts initRechargeTask, which
 * reads the card number and sends an initialise-load command to the card. buyConfirmation posts
 * the card's response to the server to obtain a second MAC, rechargeTask sends that MAC to the
 * card, and completion reports the outcome to the server. The static simNo is written in the first
 * step and read in the second. Failures end with callBack.result(FAIL, ...), and success ends with
 * SCC and the server's message.
 */
package com.pelberex.onekiss.city.cdeticket;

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

public class CDETicketPresenterTicket {

	/**
	 * Result codes handed to PresenterTicketCallBack.result. Both are public and non-final static
	 * fields.
	 */
	public static String SCC = "0000" ;
	public static String FAIL = "1111" ;
	private static String BUY_SCC = "获取赠票成功";
	private static String BUY_FAIL = "获取赠票失败";
	private static String BUY_MSG ="获取赠票...";
	private static String GET_MSG_MSG ="获取赠票信息...";
	private static String SAVE_BUY_DATA ="保存信息...";
	private static String INIT_CARD="初始化卡片...";
	private static String INIT_CARD_FALIL="初始化卡片失败"; 
	/**
	 * Shared between steps: set on the background thread in initRechargeTask and sent as CardId by
	 * buyConfirmation, which runs only after that task has finished.
	 */
	private static String simNo ="";
	
 	
 	
 	/**
 	 * Public entry point; all work and every result happen asynchronously after this returns.
 	 */
 	public static void getticket(Context context ,String
 			AID ,
 			String UserID,
 			String Account,
 			String Token,
 			String OrderId,
 			String ReloadAmt,
 			PresenterTicketCallBack callBack){
 		initRechargeTask( context , AID ,UserID , Account , Token , OrderId , ReloadAmt , callBack);
 		
 	}
	/**
	 * 赠票初始化
	 * @param context
	 * @param reloadAmt 赠票金额
	 * @param callBack 购票回调
	 */
	private static void initRechargeTask( final Context context ,final String AID,final String userID  ,final String account , final String token ,final String orderId,final String reloadAmt ,final PresenterTicketCallBack  callBack) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			// The dialog is created when the task object is built on the calling thread, shown in
			// onPreExecute and dismissed in onPostExecute.
			SFProgrssDialog ppdd =ProgressDialogUtils.showCustomProgrssDialog(context,INIT_CARD,true);
			
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ppdd.show();
			}
			
			@Override
			protected String doInBackground(Void... params) {
				SIMCardUtil.getInstance().closeChannel();
				String b1= "";
				try {
					  // An IOException while reading the card number returns the empty string,
					  // which onPostExecute treats as an initialisation failure.
					  simNo= SIMCardUtil.getInstance().sendApduCommand(AID, "00b0950c08");
				} catch (IOException e) {
					return  b1;
				}
				 try{
					 // reloadAmt must be a decimal integer string. Otherwise parseInt throws, the
					 // catch below returns "", and the flow fails.
					 int mo			=  Integer.parseInt(reloadAmt);
					 String money = StringEncode.hex10To16String(mo);
					 int size = money.length();
					 // Left-pads the converted amount to 8 characters, for example "64" becomes
					 // "00000064". A value already 8 or more characters long is used unchanged.
					 if(size<8){
						 for (int i = 0; i <8-size; i++) {
							 money="0"+money;
						 }
						 
					 }
					 // The padded amount sits between a fixed command prefix and suffix to form
					 // the initialise-load APDU.
					 money="805000020B01"+money+"000100000001";
					 b1= SIMCardUtil.getInstance().getInitrecharge(AID,money);
					 if(!b1.equals("")){
						 return b1;
					 }else{
						 return "";
					 }
				 }catch(Exception e){
					 return "";
				 }
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(ppdd!=null&&ppdd.isShowing()){
					ppdd.dismiss();
				}
				// Empty means the card read or the initialise-load command failed. The server is
				// not contacted in that case.
				if (result.equals("")) {
					callBack.result( FAIL ,INIT_CARD_FALIL);
				} else {
					
					buyConfirmation( context ,AID, userID ,  account,   token , orderId , reloadAmt ,result ,callBack );
				}
			}
			
		};
		task.execute();
	}
	
	
	
	/****
 	 * 赠票--购票确认
	 * @param context
	 * @param reloadAmt 赠送金额
	 * @param rechargeIninRes 充值初始化返回的结果
	 * @param buyCallBack　购票回调	
	 */
	private static void buyConfirmation( final Context context ,
			final String AID, final String userID ,  final String account ,  final String token , final String orderId ,  final String reloadAmt ,final String rechargeIninRes ,final PresenterTicketCallBack  buyCallBack ) {
			Map<String, String> params = new HashMap<String, String>();
			  params.put("UserID", userID);
			  params.put("Account", account);
			  params.put("Token", token);
			  
			  params.put("OrderId",orderId);
			  params.put("CardId", simNo);
			  // ReloadAmt is sent as the original decimal string, not the converted value, padded
			  // to 8 characters, for example "100" becomes "00000100".
			  int size = reloadAmt.length();
			  String va =reloadAmt;
			 if(size<8){
				 for (int i = 0; i <8-size; i++) {
					 va="0"+va;
				 }
			 }
			 params.put("ReloadAmt", va);

			// The card response is cut at fixed offsets: 8+4+2+2+8+8 = 32 characters. A shorter
			// string makes substring throw here, before any callback runs.
			String CardBalance				=   rechargeIninRes.substring(0, 8);
			String TransSerialNumber		=   rechargeIninRes.substring(8, 12);
			String KeyVer					=   rechargeIninRes.substring(12, 14);
			String AlgIdentify		=   rechargeIninRes.substring(14, 16);
			String CardRandom		=   rechargeIninRes.substring(16, 24);
			String MAC1				=   rechargeIninRes.substring(24, 32);
			params.put("CardId", simNo);
			params.put("CardBalance", CardBalance);
			params.put("TransSerialNumber", TransSerialNumber);
			params.put("KeyVer", KeyVer);
			params.put("AlgIdentify", AlgIdentify);
			params.put("CardRandom", CardRandom);
			params.put("MAC1", MAC1);
			// The map is serialised with Gson and reparsed into a JSONObject for the network
			// helper. If parsing fails, JS stays null.
			Gson gson = new Gson();  
			String json = gson.toJson( params ); 
			JSONObject JS =null;
			try {
				 JS = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		VolleyNetworkHelper.doPostResultJson( context , ServiceUrlConstant.RECEIVE_COMPLIMENTARY_TICKET , JS , GET_MSG_MSG ,
				new VolleyNetworkHelper.PostResponseCallBack() {

			/**
			 * 获取购票信息成功
			 */
			@Override
			public void SuccResponse(String result) {
				String MAC2 				= "";//校验码
				String centerSeq 		= "";//交易流水
				String TransTime 		= "";//交易时间
				String RTNMSG				= "";
				// getString throws when a key is absent, and the catch empties all three required
				// fields. A response missing any of the four keys therefore takes the failure
				// branch below.
				try {
					JSONObject jsonObject = new JSONObject(result);
				 	MAC2 				= jsonObject.getString("MAC2");//校验码
				 	centerSeq 			= jsonObject.getString("CenterSeq");//交易流水
				 	TransTime 			= jsonObject.getString("TransTime");//交易时间
				 	RTNMSG 				= jsonObject.getString("RTNMSG");
				}catch(Exception e) {
					MAC2 = "";
					centerSeq = "";
					TransTime = "";
				}
				
				if(!StringUtils.isEmpty( MAC2 ) && !StringUtils.isEmpty(centerSeq) && !StringUtils.isEmpty(TransTime)) {
					// Builds the load APDU from a fixed header, the server's TransTime and MAC2,
					// in that order.
					MAC2="805200000B"+TransTime+MAC2;
					// RTNMSG is carried forward and becomes the caller's message if the card load
					// succeeds.
					rechargeTask( context ,userID , account, token , orderId, MAC2 ,centerSeq ,RTNMSG , buyCallBack );
				}else {
					ToastUtils.showToast(context, context.getString(R.string.data_exception), Toast.LENGTH_LONG);
					buyCallBack.result( FAIL , BUY_FAIL);
				}
				
			}

			/**
			 * 获取购票信息失败
			 */
			@Override
			public void ErrorResponse(String code, String msg) {
				ToastUtils.showToast(context, msg + "", Toast.LENGTH_LONG);
				buyCallBack.result( FAIL , BUY_FAIL );
			}

			/**
			 * 获取购票信息网络失败
			 */
			@Override
			public void NetErrorResponse() {
				ToastUtils.showToast(context, context.getString(R.string.net_err), Toast.LENGTH_LONG);
				buyCallBack.result( FAIL , BUY_FAIL );
			}

			// Nothing happens on logout, so the callback is never invoked on this path.
			@Override
			public void LogoutResponse() {
				
			}
		} , true );
	}
	
	/**
	 * 购票确认并充值
	 * @param context
	 * @param userID 用户ID
	 * @param account 帐号
	 * @param token 密钥
	 * @param orderId 订单号
	 * @param callBack   结束回调
	 */
	private static void rechargeTask( final Context context ,final String userID , final String account, final String token , 
			final String  orderId,final String  mac , final String centerSeq , final String  RTNMSG,final PresenterTicketCallBack  callBack ) {
		
			AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
	
				SFProgrssDialog pd = ProgressDialogUtils.showCustomProgrssDialog(context, BUY_MSG, true);
	
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					pd.show();
				}
	
				@Override
				protected String doInBackground(Void... params) {
					// The value returned if recharge throws.
					String recharge =FAIL;
					try {
						 recharge = SIMCardUtil.getInstance().recharge( mac);
					} catch (Exception e) {
					}
					return recharge;
				}
	
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					// The flow assumes success and switches to failure values only when the card
					// reports SIMCardUtil.FAIL. The orderState is "0" for success and "1" for
					// failure.
					String code 	= SCC ;
					String msg 		= RTNMSG;
					String orderState = "0" ;
					if (result.equals(SIMCardUtil.FAIL)) {/**购票并充值失败*/
						code 		= FAIL ;
						msg 		= BUY_FAIL ;
						orderState  = "1" ;
					}
					
					// The completion step runs for both card outcomes, so the server receives the
					// order state either way.
					completion( context ,  userID,  account,  token ,  centerSeq,  orderId,  orderState ,code ,msg ,  callBack);
				}
			};
			task.execute();
	}
	
	
	/**
	 * 购票结束
	 *@param context
	 *@param orderState 0：成功
	 *@param code 返回码 ： 0000：成功 /1111失败
	 *@param msg 返回码信息
	 */
	public static void completion( final Context context ,final  String  userID, final String  account, final String  token , final String  centerSeq, final String  orderId, 
			final String orderState,final String code ,final String msg , final PresenterTicketCallBack  callBack ) {

		Map<String, String> params = new HashMap<String, String>();
		  params.put("UserID", 				userID);
		  params.put("Account", 		account);
		  params.put("Token", 				token);
  
		  params.put("RqstType", 			"2");
		  params.put("CenterSeq", 			centerSeq);
		  params.put("OrderId", 				orderId);
		  params.put("OrderState", 		orderState);
		  
		  
		  params.put("RequestSource", 		"0000");//请求来源
		  params.put("User_number", 		"");//用户号
		  params.put("Balance", 			"");//余额
		  params.put("Ph_card_no", 			"");//市民卡
		  params.put("Posseq", 				"");//POS流水
		  
		Gson gson = new Gson();  
		String json = gson.toJson( params ); 
		JSONObject JS =null;
		try {
			 JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	

	VolleyNetworkHelper.doPostResultJson( context , ServiceUrlConstant.PAY_COMPLETION_URL , JS , SAVE_BUY_DATA ,
			new VolleyNetworkHelper.PostResponseCallBack() {
 
				/**
				 * 上传购票结果成功
				 */
				@Override
				public void SuccResponse(String result) {
					// Saving an empty string clears any stored pending-upload record once the
					// server accepts the result.
					SharePreferenceManager.instance().saveUploadGetComplimentaryTicketResult(context, "");
					
					String RTNMSG ;
					try {
					JSONObject jsonObject = new JSONObject(result);
					RTNMSG = jsonObject.getString("RTNMSG");
					}catch(Exception e) {
						// Falls back to a fixed message chosen from the card outcome when the
						// response lacks RTNMSG or is not JSON.
						if(code.equals(SCC)) {
							RTNMSG =   BUY_SCC;
						}else {
							RTNMSG = BUY_FAIL;
						}
					}
					callBack.result( code , RTNMSG );
				}

				/**
				 * 上传购票结果失败
				 */
				@Override
				public void ErrorResponse(String errorCode, String errorMsg) {
					ToastUtils.showToast(context, errorMsg + "", Toast.LENGTH_LONG);
					// Joins completion's arguments, except context and callback, with commas in
					// parameter order and saves them through SharePreferenceManager.
					String uploadGetComplimentaryTicketResult =  userID+","+account+","+token+","+centerSeq+","+orderId+","+orderState+","+code+","+msg;
					SharePreferenceManager.instance().saveUploadGetComplimentaryTicketResult(context, uploadGetComplimentaryTicketResult);
					// The caller still receives the card outcome even though the upload failed.
					// The message comes from code, not from the server.
					String RTNMSG = BUY_SCC;
					if(code.equals(FAIL)){
						RTNMSG = BUY_FAIL;
					}
					callBack.result( code , RTNMSG);
				}

				/**
				 * 上传购票结果网络失败
				 */
				@Override
				public void NetErrorResponse() {
					// Same handling as ErrorResponse, except the toast shows the data_exception
					// string instead of the server's message.
					ToastUtils.showToast(context, context.getString(R.string.data_exception), Toast.LENGTH_LONG);
					String uploadGetComplimentaryTicketResult =  userID+","+account+","+token+","+centerSeq+","+orderId+","+orderState+","+code+","+msg;
					SharePreferenceManager.instance().saveUploadGetComplimentaryTicketResult(context, uploadGetComplimentaryTicketResult);
					String RTNMSG = BUY_SCC;
					if(code.equals(FAIL)){
						RTNMSG = BUY_FAIL;
					}
					callBack.result( code , RTNMSG);
				}

				@Override
				public void LogoutResponse() {
					
				}
			} , true );
	}
	
}
