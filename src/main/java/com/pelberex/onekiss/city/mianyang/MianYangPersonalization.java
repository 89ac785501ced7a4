/*
 * Runs a chained SIM card personalisation in which each step is either an AsyncTask talking to the
 * card or a Volley POST to personalizationUrl, and each step's completion starts the next. First
 * the card is asked for master-key init data. The server turns that data into four APDUs and a
 * card number. Three of those APDUs update the master key in the auxiliary security domain, and
 * the fourth fetches a card random from the service AID. Server-issued key APDUs are then written
 * in rounds until the server's EndFlag is "0". All state lives in the singleton's fields, so
 * personal must start each run, and every outcome ends in returnResult with a code.
 */
package com.pelberex.onekiss.city.mianyang;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.common.uitl.StringUtils;
import com.pelberex.onekiss.ApplicationController;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.bean.MasterMac;
import com.pelberex.onekiss.capPersonalization.PersonalizationCallBack;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.simCardtools.SIMCardUtil;
import com.pelberex.onekiss.util.PhoneHelper;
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

public class MianYangPersonalization {
	
	private PersonalizationCallBack personalizationCallBack;	
	
	private Context activity;
	
	private String imei;
	
	private String auxiliarySecurityDomainAID;
	
	private String serviceAID;
	
	private String cityCode;
	
	private String userID;
	
	private String Account;
	
	private String CenterSeq;
	
	private String CenterRondom;
	
	/**
	 * Static, so every instance shares it; saveData resets it to 1 at the start of each run.
	 */
	private static int rqstType = 1;

	private final String OPEN_SERVICE_SCC = "开通服务成功";
	
	public static final String SCC = "0000";
	
	public static final String FAIL = "1111";
	
	private final String FAIL_MSG = "初始化失败";
	
	private final String DEFAULT_SIM_CARD_CODE = "2";
	
	private final String UNICOM_SIM_CARD_CODE = "1";
	
	private final String MOBILE_SIM_CARD_CODE = "0";
	
	private final String PERSONALIZATION_OVER = "0";
	
	private String seid = "";
	
	private String channelId = "";
	
	private String cardManufacturer;
	
	/**
	 * Holds the last EndFlag from the server; "0" (PERSONALIZATION_OVER) ends the key rounds.
	 */
	private String endFlag = "1";
	
	private SFProgrssDialog  sFProgrssDialog;
	
	private String CardNO = "";
	
	private int currentProgressing = 0;
	
	private static MianYangPersonalization personalizationManager;

	/** The personalisation server of the city (Zigong's subclass names its own). */
	protected String personalizationUrl = ServiceUrlConstant.MIAN_YANG_PERSONALIZATION;

	protected MianYangPersonalization (){
		
	}
	
	/**
	 * Lazily creates one shared base-class instance; synchronized so that concurrent first calls
	 * cannot create two.
	 */
	public synchronized static MianYangPersonalization instance(){
		if(personalizationManager == null){
			personalizationManager = new MianYangPersonalization();
		}
		return personalizationManager;
	}

	/**
	 * Stores the context and callback, shows the progress dialog, snapshots the arguments and
	 * device data, then starts the master-key step; the outcome arrives later through callBack,
	 * not as a return value.
	 */
	public void personal(Context context, String AuxiliarySecurityDomainAID, String ServiceAID, String CityCode,
			String UserID, String Account, String CenterSeq, String CenterRondom, PersonalizationCallBack callBack){
		activity = context;
		this.personalizationCallBack = callBack;
		showDialog("正在初始化，请等待初始化完成...");
		saveData(AuxiliarySecurityDomainAID, ServiceAID, CityCode, UserID, Account, CenterSeq, CenterRondom);	
		updateMasterKey();
	}
	
	private void saveData(String AuxiliarySecurityDomainAID, String ServiceAID, String CityCode,
			String UserID, String Account, String CenterSeq, String CenterRondom){
		
		this.auxiliarySecurityDomainAID = AuxiliarySecurityDomainAID;
		this.serviceAID = ServiceAID;
		this.cityCode = CityCode;
		this.userID = UserID;
		this.Account = Account;
		this.CenterSeq = CenterSeq;
		this.CenterRondom = CenterRondom;		
		imei = PhoneHelper.instance(activity).getIMEI();
		seid = SharePreferenceManager.instance().getSeId(activity);
		channelId = getChannelId();
		// The ICCID character returned here replaces whatever simCardManufacturerCode itself
		// assigned to cardManufacturer from the operator.
		cardManufacturer = simCardManufacturerCode();
		// Resetting the counter makes the master-key request type 1, so the other-key rounds count
		// up from 2.
		rqstType=1;
	}

	/**
	 * 更新主控密钥
	 */
	private void updateMasterKey(){
		// Progress milestones are 30 here, 35 after the card reply, 50 after the server MACs and
		// 60 after the master-key write, then +1 per card random and +2 per server reply in the
		// key rounds.
		currentProgressing = 30;
		 personalizationCallBack.onProgressing(currentProgressing);

		AsyncTask <Void,Void,String> task = new  AsyncTask <Void,Void,String>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				String info = "";
				 try{
					 // Exceptions are swallowed here; the check below routes an empty or FAIL
					 // value to code 3.
					 info = getUpdateMasterKeyInitInfo(CenterRondom);
				}catch(Exception e){
					
				}  
				if (info.equals(FAIL)||info.equals("")){
					info = FAIL;
				}
				return info;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				currentProgressing = 35;
				personalizationCallBack.onProgressing(currentProgressing);
				if (!result.equals(FAIL)){
					// A non-FAIL value is the comma-joined counter, random and cipher built by
					// getUpdateMasterKeyInitInfo, so three parts are expected.
					String []str = result.split(",");
					String CounterSeq = str[0];
					String CardRandom= str[1];
					String CardCipher = str[2];
					getUpdateMasterKeyMac(CounterSeq,CardRandom,CardCipher);
				}else {
					returnResult("3");
				}
			}
			
		};
		task.execute();
	}
	
	/** 
	 * 写主控密钥
	 * @param mac1
	 * @param mac2
	 * @param mac3
	 * @param mac4
	 */
	private void writeMasterKey(final String mac1, final String mac2,final String mac3,final String mac4) {
				
		 AsyncTask <Void,Void,String> task = new  AsyncTask <Void,Void,String>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {				
				String result = masterWriteCard(mac1, mac2, mac3, mac4);
				 
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The channel is closed whether or not the write succeeded; on failure
				// returnResult closes it again.
				SIMCardUtil.getInstance().closeChannel();
				currentProgressing = 60;
				personalizationCallBack.onProgressing(currentProgressing);
				if (result.equals(SCC)){
					// mac4 is never written to the auxiliary domain; it is sent to the service AID
					// as the command that fetches the card random for the first other-key round.
					getUpdataOtherKeyRandomNumber(mac4);
				}else {
					returnResult("6");
				}
			}
			
		};
		task.execute();
	}
	
	/**
	 * 获取其他密钥随机数
	 * @param getCardRandomAPDU
	 */
	private void getUpdataOtherKeyRandomNumber(final String getCardRandomAPDU){
		 AsyncTask <Void,Void,String> task = new  AsyncTask <Void,Void,String>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(Void... params) {
				
				String randomNo = "";
				
				try {
					// The raw reply becomes the card random; an IOException leaves it empty, which
					// leads to code 7.
					randomNo = SIMCardUtil.getInstance().sendApduCommand(serviceAID, getCardRandomAPDU);
				} catch (IOException e1) {
				}
				 
				return randomNo;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				currentProgressing = currentProgressing+1;
				personalizationCallBack.onProgressing(currentProgressing);
				if (!result.equals("")){				
					updateOtheKeys(result);
				}else {
					returnResult("7");
				}
			}
		 };
		 task.execute();
	}
		
	public void updateOtheKeys(final String cardRandom){
			// First round sends RqstType 2, the next 3, and so on.
			rqstType = rqstType+1;
			Map<String, String> params = new HashMap<String, String>();
			params.put("UserID", userID);
			params.put("Account", Account);
			params.put("RqstType", rqstType+"");
			params.put("CenterSeq", CenterSeq);
			params.put("Imei", imei);
			// CardNO is the value stored from the master-key response, or empty if that step never
			// set it.
			params.put("CardNO", CardNO);
			params.put("CardRandom", cardRandom);
			params.put("ChannelId", channelId);	
			params.put("CardManufacturer", cardManufacturer);
			
			Gson gson = new Gson();
			// The map is serialised with Gson and reparsed into the org.json JSONObject that
			// VolleyNetworkHelper takes.
			String json = gson.toJson(params);
			JSONObject JS = null;
			try {
				JS = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			VolleyNetworkHelper.doPostResultJson(activity, personalizationUrl,  JS, null, new VolleyNetworkHelper.PostResponseCallBack(){

				@Override
				public void SuccResponse(String result) {
					currentProgressing = currentProgressing+2;
					 personalizationCallBack.onProgressing(currentProgressing);
					MasterMac masterMac= JSON.parseObject(result, MasterMac.class);
					// The reply needs both the key APDU and the next card-random APDU; EndFlag is
					// kept so writeOtherKey can decide whether to loop.
					if(masterMac!=null&&!StringUtils.isEmpty(masterMac.APDU)&&!StringUtils.isEmpty(masterMac.APDU1)){
						endFlag = masterMac.EndFlag;
						writeOtherKey(masterMac.APDU, masterMac.APDU1);						
					}else{
						returnResult("10");
					}
				}

				@Override
				public void ErrorResponse(String code, String msg) {
					ToastUtils.showToast(activity, msg+"", Toast.LENGTH_LONG);
			    	returnResult("9");
				}

				@Override
				public void NetErrorResponse() {
					ToastUtils.showToast(activity, activity.getString(R.string.net_err), Toast.LENGTH_LONG);
					returnResult("9");
				}

				@Override
				public void LogoutResponse() {
					
				}
				
			},true);
		}

	/**
	 * 根据服务器返回的指令，写卡
	 * @param APDU
	 * @param getCardRandomAPDU
	 */
	private void writeOtherKey(final String APDU,final String getCardRandomAPDU) {
		
		AsyncTask <Void,Void,String> task = new  AsyncTask <Void,Void,String>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
							
				String res = "";
				
				try {
					res = SIMCardUtil.getInstance().sendApduCommand(serviceAID, APDU);
				} catch (IOException e) { }
				
				// Only the exact status word 9000 counts as written; any other reply or an
				// IOException becomes FAIL and then code 11.
				return res.equals("9000")?SCC:FAIL;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				if(result.equals(SCC)){
					// EndFlag "0" ends the run with success; otherwise APDU1 from the server reply
					// fetches a new card random and another round starts, so the number of rounds
					// is set by the server.
					if (endFlag.equals(PERSONALIZATION_OVER)){
						returnResult(SCC);
					}else {
						getUpdataOtherKeyRandomNumber(getCardRandomAPDU);
					}
				}
				else {
					returnResult("11");
				}
			}
			
		};
		task.execute();
	}

	/**
	 * 获取SimCardManufacturerCode
	 * 
	 * @return
	 */
	private String simCardManufacturerCode() {

		// Returns the ICCID character at index 12, which for a 20-character ICCID is its 13th
		// digit; a missing or shorter ICCID throws inside the try and leaves the default "2".
		String iccid = PhoneHelper.instance(activity).getICCID();
		String iccid1 = DEFAULT_SIM_CARD_CODE;
		try {
			iccid1 = iccid.substring(12, 13);
		} catch (Exception e) {
		}

		// Also records the operator on ApplicationController and maps it onto cardManufacturer.
		ApplicationController.operator = PhoneHelper.instance(activity)
				.getOperatorInformation();
		if (ApplicationController.operator.equals("0002")) {
			cardManufacturer = "2";
		} else if (ApplicationController.operator.equals("0001")) {
			cardManufacturer = "1";
		} else if (ApplicationController.operator.equals("0000")) {
			cardManufacturer = "0";
		}

		return iccid1;

	}
	
	/**
	 * Cuts fixed slices from the hex reply: for a 56-character reply, chars 24 to 27 are the
	 * counter sequence, 28 to 39 the card random and 40 to 55 the cipher, returned as
	 * "counter,random,cipher".
	 */
	private String getUpdateMasterKeyInitInfo(String centerRandmoNum) {
		String info = FAIL;
		try {
			// The center random supplied by the caller is sent as the command to the auxiliary
			// security domain.
			info = SIMCardUtil.getInstance().sendApduCommandTow(auxiliarySecurityDomainAID, centerRandmoNum);
			System.out.println("获取更新主控初始化返回信息（计数器序列、卡随机数、卡片密文）返回信息--->" + info);
			if (info.equals("")){
				info = FAIL;
			}
			else {
				String CounterSeq = info.substring(24, 28);
				String CardRandom = info.substring(28, 40);
				String CardCipher = info.substring(40, 56);
				info = CounterSeq + "," + CardRandom + "," + CardCipher;
			}
		} catch (Exception e) {
			// a response too short to parse counts as a failure
			info = FAIL;
		}

		return info;
	}

	private void getUpdateMasterKeyMac(final String CounterSeq, final String CardRandom,final String CardCipher) {

		// RqstType is 1 here because saveData reset it; the later other-key requests add CardNO
		// and CardRandom but omit CityCode, SeId and the master-key values.
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", userID);
		params.put("Account", Account);
		params.put("RqstType", rqstType+"");
		params.put("CenterSeq", CenterSeq);
		params.put("Imei", imei);
		params.put("CityCode", cityCode);		
		params.put("SeId", seid);		
		params.put("CounterSeq", CounterSeq);
		params.put("CardRandom", CardRandom);
		params.put("CardCipher", CardCipher);
		params.put("CenterRondom", CenterRondom);
		params.put("ChannelId", channelId);
		params.put("CardManufacturer", cardManufacturer);
		
		Gson gson = new Gson();
		String json = gson.toJson(params);
		JSONObject JS = null;
		try {
			JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		VolleyNetworkHelper.doPostResultJson(activity, personalizationUrl,  JS, null, new VolleyNetworkHelper.PostResponseCallBack() {

			@Override
			public void SuccResponse(String result) {
				currentProgressing = 50;
				 personalizationCallBack.onProgressing(currentProgressing);
				MasterMac masterMac= JSON.parseObject(result, MasterMac.class);
				
				// All four APDUs and the card number must be present; a reply missing any of them
				// gives code 5.
				if(masterMac!=null&&!StringUtils.isEmpty(masterMac.APDU1)&&!StringUtils.isEmpty(masterMac.APDU2)&&
						!StringUtils.isEmpty(masterMac.APDU3)&&!StringUtils.isEmpty(masterMac.APDU4)&&!StringUtils.isEmpty(masterMac.CardNO)){
					// Kept so that every later other-key request can send it.
					CardNO = masterMac.CardNO;
					writeMasterKey(masterMac.APDU1, masterMac.APDU2, masterMac.APDU3, masterMac.APDU4);
				}else{
					returnResult("5");
				}
			}

			@Override
			public void ErrorResponse(String code, String msg) {
				ToastUtils.showToast(activity, msg+"", Toast.LENGTH_LONG);
				dismissDialog();
				returnResult("4");
			}

			@Override
			public void NetErrorResponse() {
				ToastUtils.showToast(activity, activity.getString(R.string.net_err), Toast.LENGTH_LONG);
				dismissDialog();
				returnResult("4");
			}

			@Override
			public void LogoutResponse() {
				
			}
		},true);
	}

	/** 
	 * 卡写主控密钥
	 * @param mac1
	 * @param mac2
	 * @param mac3
	 * @param mac4
	 * @return
	 */
	private String masterWriteCard(String mac1,String mac2,String mac3,String mac4){
		// Sends mac1, mac2 and mac3 in order to the auxiliary security domain, each only if the
		// previous reply was non-empty; an empty reply or an IOException leaves FAIL, and replies
		// are not checked beyond being non-empty.
		String status = FAIL;
		try {
			String key1Result = SIMCardUtil.getInstance().sendApduCommand(auxiliarySecurityDomainAID, mac1);
			if (key1Result.equals("")){
				status = FAIL;
			}else {
				String key2Result = SIMCardUtil.getInstance().sendApduCommand(auxiliarySecurityDomainAID, mac2);
				if(key2Result.equals("")){
					status = FAIL;
				}else {
					String key3Result = SIMCardUtil.getInstance().sendApduCommand(auxiliarySecurityDomainAID, mac3);
					if (key3Result.equals("")){
						status = FAIL;
					}else {
						status = SCC;
					}
				}
			}
		} catch (IOException e) {
			
		}	
		return status;
	}
	
	private  void showDialog(String msg){
		// The dialog is kept in a field so that dismissDialog can close it from any later step.
		sFProgrssDialog =ProgressDialogUtils.showCustomProgrssDialog(activity, msg,  true);	
	}
	
	private void dismissDialog(){
		if (sFProgrssDialog!=null&&sFProgrssDialog.isShowing()) {
			sFProgrssDialog.dismiss();
		}
	}

	/**
	 * Single exit for every outcome: it closes the card channel, hides the dialog, reports
	 * progressFinished as true only for SCC, then passes the code and the success or failure
	 * message to result.
	 */
	private void returnResult(String result){
		SIMCardUtil.getInstance().closeChannel();
		String msg = OPEN_SERVICE_SCC;
		dismissDialog();
		if (!result.equals(SCC)){
			msg = FAIL_MSG;
			personalizationCallBack.progressFinished(false);
		}else {
			personalizationCallBack.progressFinished(true);
		}
		personalizationCallBack.result(result,msg);
	}
	
	/**
	 * Maps operator "0000" to "00", "0001" to "01" and "0002" to "02"; any other operator yields
	 * an empty ChannelId.
	 */
	private String getChannelId(){
		String res = "";
		String operator = PhoneHelper.instance(activity).getOperatorInformation();
		if (operator.equals("0000")) {
			res = "00";
		} else if (operator.equals("0002")) {
			res = "02";
		} else if (operator.equals("0001")) {
			res = "01";
		}
		return res;
	}
}
