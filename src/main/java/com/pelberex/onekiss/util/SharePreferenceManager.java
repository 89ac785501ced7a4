/*
 * Stores login credentials, session values, payment data and startup flags as key/value pairs in
 * the app's default SharedPreferences, and reads them back. A lazily created singleton holds only
 * constant key names; every value lives in the preferences file, so each call needs a Context and
 * reads the latest committed value. Each save method writes one key through edit() and commit(),
 * which writes synchronously and blocks the calling thread until the write is done. Each getter
 * returns a fixed default when its key is absent. Setters and getters pair only by sharing a key
 * string, so renaming one constant or literal makes stored values unreachable.
 */
package com.pelberex.onekiss.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharePreferenceManager {
	/**
	 * Created on the first call to instance() and never reset.
	 */
	private static SharePreferenceManager preManager;
	private final String userIdPreKey="user_id_pre_key";
	private final String tokenPreKey="token_pre_key";
	//渠道id
	private final String channelIdKey = "channelid_key";
	//异常交易
	private final String abnormalTransactionkey = "abnormal_transaction_key";
	
	//异常退款
	private final String abnormalRefundKey = "abnormal_refund_key";
	
	//apk downurl
	private final String appDownUrlKey = "app_download_url";
	
	//充值赠送上传结果
	private final String uploadGetComplimentaryTicketResultKey = "upload_getComplimentaryTicket_key";
	
	/**
	 * Default returned by both start-source getters when nothing was saved, so a saved value equal
	 * to it cannot be told apart from an unset key.
	 */
	public static final String  ONEIKSS_START_ROURCE = "0000";
	
	// sim no
	private final String SIMNOKEY = "sim_no";
	// unicom authcode
	private final String UNICOM_AUTH_CODE = "unicom_auth_code";
	// unicom authcode use times
	private final String UNICOM_AUTH_CODE_USE_TIMES = "unicom_auth_code_use_times";
	
	
	// 启动来源(MZT有用)
	private final String MZT_START_ROURCE = "mzt_start_rource";
	// 启动来源(平台以及其他不需要返回一卡易)
	private final String PLATFORM_START_ROURCE = "platform_start_rource";
	
	private SharePreferenceManager() {
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances; the object itself
	 * carries no state apart from key constants.
	 */
	public static synchronized SharePreferenceManager instance() {
		if (preManager == null)
			preManager = new SharePreferenceManager();
		return preManager;
	}
	
	private final String IS_PLATFORM = "is_platform";
	public void savePlat(Context context,boolean isPlat){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(IS_PLATFORM, isPlat).commit();
	}
	/**
	 * Returns false until savePlat has committed a value.
	 */
	public boolean isPlat(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_PLATFORM, false);
	}
	
	/**
	 * The account, password, first-use and seid keys are inline literals rather than constants, so
	 * the same string must be kept in both the save and the get method.
	 */
	public void saveAccount(Context context,String account){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("account_pre_key", account).commit();
	}
	
	public String getAccount(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getString("account_pre_key", "");
	}
	
	public void savePassword(Context context,String password){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("password_pre_key", password).commit();
	}
	
	public String getPassword(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getString("password_pre_key", "");
	}
	
	public void saveFirstUse(Context context,boolean isFirst){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_first_pre_key", isFirst).commit();
	}
	
	/**
	 * Defaults to true, so a fresh install or a clear() reports first use until
	 * saveFirstUse(context, false) is called.
	 */
	public boolean getFirstUse(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_first_pre_key", true);
	}
	
	/**
	 * Saving null removes the key, so getUserId then returns the empty default.
	 */
	public void saveUserId(Context context,String userId){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(userIdPreKey, userId).commit();
	}
	
	public String getUserId(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getString(userIdPreKey, "");
	}
	
	public void saveToken(Context context,String token){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(tokenPreKey, token).commit();
	}
	
	/**
	 * Returns an empty string when no token has been saved or after clear().
	 */
	public String getToken(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getString(tokenPreKey, "");
	}
	
	public void clear(Context context){
		// Removes every key in the default preferences file, including any written outside this
		// class. All getters then return their defaults: first use goes back to true and the start
		// sources go back to ONEIKSS_START_ROURCE.
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
	}
	
	public void saveSeId(Context context,String seid){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("seid_pre_key", seid).commit();;
	}
	
	public String getSeId(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getString("seid_pre_key", "");
	}
	
	/** 渠道id */
	public void saveChannelId(Context context, String channelid) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(channelIdKey, channelid).commit();
	}

	public String getChannelId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(channelIdKey, "");
	}
	
	/** 异常交易*/
	public void saveAbnormalTransaction(Context context, String abnormalTransaction) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(abnormalTransactionkey, abnormalTransaction).commit();
	}

	public String getAbnormalTransaction(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(abnormalTransactionkey, "");
	}
	
	/** 异常退款 */
	public void saveAbnormalRefund(Context context, String channelid) {
		// Stores the given string under the refund key whatever the parameter is called;
		// getAbnormalRefund returns it, or an empty string.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(abnormalRefundKey, channelid).commit();
	}

	public String getAbnormalRefund(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(abnormalRefundKey, "");
	}
			
	
	/*** 充值赠送 */
	public void saveUploadGetComplimentaryTicketResult(Context context, String uploadResult) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(uploadGetComplimentaryTicketResultKey, uploadResult).commit();
	}
	/**
	 * Reads the value written by saveUploadGetComplimentaryTicketResult; an empty string means
	 * nothing was stored or an empty value was stored.
	 */
	public String getUploadUploadGetComplimentaryTicketResult(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(uploadGetComplimentaryTicketResultKey, "");
	}
	
	/**
	 * 保存APK URL
	 * @param context
	 * @param url
	 */
	public void saveAppDownloadUrl(Context context, String url) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(appDownUrlKey, url).commit();
	}

	public String getAppDownloadUrl(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(appDownUrlKey, "");
	}
	
	/**
	 * 保存SIM卡号
	 * @param context
	 * @param simNO
	 */
	public void saveSIMNo(Context context, String simNO) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(SIMNOKEY, simNO).commit();
	}

	public String getSIMNo(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(SIMNOKEY, "");
	}
	
	/**
	 * 联通的authcode
	 */
	public void saveUnicomAuthCode(Context context, String authCode) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(UNICOM_AUTH_CODE, authCode).commit();
	}

	public String getUnicomAuthCode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(UNICOM_AUTH_CODE, "");
	}
	
	/**
	 * 联通的authcode使用次数
	 */
	public void saveUnicomAuthCodeUseTimes(Context context, String authCodeUseTimes) {
		// The use count is stored as a string, so callers must convert it themselves; the getter
		// returns an empty string, not zero, when it is unset.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(UNICOM_AUTH_CODE_USE_TIMES, authCodeUseTimes).commit();
	}

	public String getUnicomAuthCodeUseTimes(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(UNICOM_AUTH_CODE_USE_TIMES, "");
	}
	
	
	/**
	 * 保存启动来源
	 */
	public void saveStartRource(Context context, String authCodeUseTimes) {
		// Writes to the MZT start-source key; the value parameter is stored unchanged, whatever
		// its name.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(MZT_START_ROURCE, authCodeUseTimes).commit();
	}

	public String getStartRource(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(MZT_START_ROURCE, ONEIKSS_START_ROURCE);
	}
	
	
	/**
	 * 平台来源
	 */
	public void savePlatformStartRource(Context context, String Rource) {
		// Kept under a key separate from the one saveStartRource uses, so the two sources can
		// differ; both default to ONEIKSS_START_ROURCE.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PLATFORM_START_ROURCE, Rource).commit();
	}

	public String getPlatformStartRource(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PLATFORM_START_ROURCE, ONEIKSS_START_ROURCE);
	}
	
	/**
	 * 是否有新消息
	 */
	private final String HAS_NEW_MSG = "Has_New_Msg";
	/**
	 * A boolean flag defaulting to false, so a missing key reads as no new messages.
	 */
	public void saveHasNewMsg(Context context, boolean hasNewMsg) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(HAS_NEW_MSG, hasNewMsg).commit();
	}

	public boolean getHasNewMsg(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(HAS_NEW_MSG, false);
	}
	
	/**
	 * 是否整卡版
	 */
	private final String IS_MEI_SHAN_WHOLE_CARD = "is_meiShan_whole_card";
	/**
	 * Defaults to false when it was never saved or after clear().
	 */
	public void saveIsMeiShanWholeCard(Context context, boolean isWholeCard) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(IS_MEI_SHAN_WHOLE_CARD, isWholeCard).commit();
	}

	public boolean getIsMeiShanWholeCard(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(IS_MEI_SHAN_WHOLE_CARD, false);
	}
	
	/**
	 * 联通用户SESSION
	 */
	private final String UINCOM_USER_SESSION = "uincom_user_session";
	/**
	 * Session and phone values are kept under separate keys and read back as empty strings when
	 * absent, so callers test for emptiness rather than null.
	 */
	public void saveUincomUserSession(Context context, String Session) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(UINCOM_USER_SESSION, Session).commit();
	}

	public String getUincomUserSession(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(UINCOM_USER_SESSION, "");
	}
	
	/**
	 * 联通用户手机号
	 */
    private final String UINCOM_USE_PHONE="uincom_user_phone";
	public void saveUincomUserPhone(Context context, String userPhone) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(UINCOM_USE_PHONE, userPhone).commit();
	}

	public String getUincomUserPhone(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(UINCOM_USE_PHONE, "");
	}
	
	/**
	 * 支付订单 ID
	 */
	private final String PAY_MENT_ORDER_ID="payment_order_id";
	/**
	 * Each save replaces the previous order id, so only the most recent one is kept.
	 */
	public void savePaymentOrderId(Context context, String paymentOrderId) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PAY_MENT_ORDER_ID, paymentOrderId).commit();
	}

	public String getPaymentOrderId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PAY_MENT_ORDER_ID, "");
	}

}
