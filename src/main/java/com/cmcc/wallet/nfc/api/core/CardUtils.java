package com.cmcc.wallet.nfc.api.core;

import android.content.Context;

import com.cmcc.wallet.nfc.api.core.operate.CardOperationApi;
import com.cmcc.wallet.nfc.api.core.operate.MocamRequester;
import com.cmcc.wallet.nfc.api.core.request.CardRequestImpl;
import com.cmcc.wallet.nfc.api.core.request.CardRequests;
import com.cmcc.wallet.nfc.api.core.service.MocamServiceManager;
import com.cmcc.wallet.nfc.api.core.service.ServiceApi;

/**
 * NFC AIDL 接口工具类
 */
public class CardUtils implements CardRequests,ServiceApi,CardOperationApi {
	
	private ResponseCallback callback;
	private String requestTag;
	private CardUtils() {
	}

	private static CardUtils INSTANCE;

    /**
     * 获取实例
     * @return {@link CardUtils}实例
     */
	public static CardUtils getInstance() {
		// Created lazily on the first call. Later calls return the same object until
		// destoryInstance clears it.
		if (INSTANCE == null) {
			synchronized (CardUtils.class) {
				if (INSTANCE == null) {
					INSTANCE = new CardUtils();
				}
			}
		}
		return INSTANCE;
	}
	
	/**
	 * Clears only this facade. The MocamServiceManager singleton, its binding, session id and
	 * callback stay as they were.
	 */
	public static void destoryInstance() {
		INSTANCE = null;
	}
	
//	 Operate APIs Start
	/**
	 * 初始化开通安全模块
	 * @param context 调用方上下文
	 * @param json json格式的请求报文,详见API文档
	 */
	@Override
	public void doInitSE(Context context,String json) {
		MocamServiceManager.getInstance().getCardOperator().doInitSE(context,json);
	}

/**********************
*	
*	开始安装卡
*
***********************/
	/**
	 * 安装卡
	 * @param context 调用方上下文
	 * @param json json格式的请求报文,详见API文档
	 */
	@Override
	public void doInstallCard(Context context,String json,boolean isNoUI) {
		MocamServiceManager.getInstance().getCardOperator().doInstallCard(context,json,isNoUI);
	}

	/**
	 * 设置默认卡
	 * @param context 调用方上下文
	 * @param json json格式的请求报文,详见API文档
	 */
	@Override
	public void doChangeDefaultCard(Context context,String json,boolean isNoUI) {
		MocamServiceManager.getInstance().getCardOperator().doChangeDefaultCard(context, json,isNoUI);
	}	
	/**
	 * 卸载卡
	 * @param context 调用方上下文
	 * @param json json格式的请求报文,详见API文档
	 */
	@Override
	public void doUninstallCard(Context context,String json) {
		MocamServiceManager.getInstance().getCardOperator().doUninstallCard(context, json);
	}
	/**
	 * transmit data through the card operator
	 * @param requestTag request tag
	 * @param apduBytes data to transmit
	 */
	@Override
	public int doTransmit(String requestTag, String apduBytes) {
		return MocamServiceManager.getInstance().getCardOperator().doTransmit(requestTag,apduBytes);
	}	
	
	/**
	 * send a json msg to mocamapp
	 * @param json json格式的请求报文,详见API文档
	 */
	@Override
	public void sendRequestToMocam(Context context, String json) {
		MocamServiceManager.getInstance().getCardOperator().sendRequestToMocam(context, json);
	}
	// Operate APIs End

    /**
     * 查询是否已经安装了对应AID的卡
     * @param bankCardAID 卡AID
     */
	@Override
	public void doCheckCardInstalled(String bankCardAID){
		// Requester calls build a JSON request with a fixed commandID and this AID. The answer
		// arrives later through ResponseCallback with that command as the event type.
		MocamServiceManager.getInstance().getCardRequester().doCheckCardInstalled(bankCardAID);
	}

    /**
     * 查询已安装的卡中是否有设置对应AID的为默认卡
     * @param bankCardAID 卡AID
     */
	@Override
	public void doCheckDefaultCard(String bankCardAID){
		MocamServiceManager.getInstance().getCardRequester().doCheckDefaultCard(bankCardAID);
	}	
	
	/**
	 * 查询是否支持NFC功能
	 * @param bankCardAID 卡AID
	 */
	@Override
	public void doCheckNFCFeature(String bankCardAID){
		MocamServiceManager.getInstance().getCardRequester().doCheckNFCFeature(bankCardAID);
	}

	/**
	 * 查询卡版本是否需要更新
	 * @param bankCardAID 卡AID
	 */
	@Override
	public void doCheckUpdate(String bankCardAID){
		MocamServiceManager.getInstance().getCardRequester().doCheckUpdate(bankCardAID);
	}	
	
	/**
	 * 查询SIM卡信息
	 * @param bankCardAID 卡AID
	 */
	@Override
	public void doGetSimInfo(String bankCardAID){
		MocamServiceManager.getInstance().getCardRequester().doGetSimInfo(bankCardAID);
	}

/************************************
*	注册Moc服务
*
*
*************************************/
	/**
	 * 对上层应用进行NFC功能注册，并绑定远程服务。
	 * 在使用卡的安装查询、设置、更新和NFC功能查询等api前必须先进行注册
	 * @param cardAID 卡AID
	 */
	@Override
	public void doVerify(Context mContext,String cardAID){ 
		// Must run before the query and card APIs. Binding finishes asynchronously and the session
		// id arrives later in an event. Until then, queries answer with error 10001 or 10000.
		MocamServiceManager.getInstance().doVerify(mContext,cardAID);
	}
		
/************************************
*	注销Moc服务
*
*
*************************************/
	/**
	 * 注销NFC功能并解除远程服务绑定
	 */
	@Override
	public void unBindService(Context mContext){
		MocamServiceManager.getInstance().unBindService(mContext);
	}  

	/**
	 * The manager hands this callback to both operator and requester. Remote events also reach it
	 * through ResponseHandler.
	 */
	public void registerResponseCallback(ResponseCallback callback) {		
		this.callback = callback;
        MocamServiceManager.getInstance().setCallback(this.callback);
	}
		
	public void unRegisterResponseCallback() {
		// Clears this field and the callback held by the manager, operator and requester.
		this.callback = null;
		MocamServiceManager.getInstance().setCallback(null);
	}
	
	@Override
	public void queryAllCardInfomation(String requestInfo) {
		MocamServiceManager.getInstance().getCardRequester().queryAllCardInfomation(requestInfo);
	}
	
	private static MocamServiceManager getManager() {
		return MocamServiceManager.getInstance();
	}
	
	private static MocamRequester getOperator() {
		return MocamServiceManager.getInstance().getCardOperator();
	}
	
	private static CardRequestImpl getRequester() {
		return MocamServiceManager.getInstance().getCardRequester();
	}

}
