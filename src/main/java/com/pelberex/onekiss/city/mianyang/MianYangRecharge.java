/*
 * Runs the online reload of a virtual stored-value card and the order calls around it: submitting
 * an order, fetching payment parameters, polling the payment result, closing or refunding an
 * order. A reload starts in recharge and moves through a fixed chain: read the card in initCardNo,
 * fetch two APDUs in getInitRechargeInfo, initialise the card in initRecharge, request MAC2 in
 * rechargeRequest, write it in transmitCommand, confirm or revoke in rechargeConfirm, close the
 * order in payCompletion, and report through returnResult. Card steps run in AsyncTasks and server
 * steps in network callbacks, so each step starts the next one. All of them share state through
 * the fields of one singleton rather than through parameters. The card is reached through an NFC
 * tag when serviceType is 3 and through the SIM channel otherwise.
 */
package com.pelberex.onekiss.city.mianyang;

import android.content.Context;
import android.content.Intent;
import android.nfc.Tag;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.common.uitl.StringUtils;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.bean.InitRechargeApdu;
import com.pelberex.onekiss.bean.MZTGetPayResRequest;
import com.pelberex.onekiss.bean.MZTPayRequest;
import com.pelberex.onekiss.bean.MianYangRechargeAPDU;
import com.pelberex.onekiss.bean.NOTWRITECARDList;
import com.pelberex.onekiss.bean.PayRequestResponse;
import com.pelberex.onekiss.bean.SubmitOrderResponse;
import com.pelberex.onekiss.bean.UploadBuyResult;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.dao.UploadBuyResultDao;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.nfc.card.CardOperationResultManager;
import com.pelberex.onekiss.order.callback.PayRequestCallBack;
import com.pelberex.onekiss.order.callback.PayResultCallBack;
import com.pelberex.onekiss.order.callback.SubmitOrderCallBack;
import com.pelberex.onekiss.simCardtools.SIMCardUtil;
import com.pelberex.onekiss.simCardtools.StringEncode;
import com.pelberex.onekiss.util.GsonTools;
import com.pelberex.onekiss.util.IpUtil;
import com.pelberex.onekiss.util.ProgressDialogUtils;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.pelberex.onekiss.util.ToastUtils;
import com.pelberex.onekiss.view.custom.SFProgrssDialog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绵阳虚拟市民卡充值管理类
 */
public class MianYangRecharge {
	// 充值中提示语
	private static String RECHARGE_INT = "正在充值,请稍后...";
	// 查询支付结果中提示语
	private static String GET_PAY_RESULT = "正在查询,请稍候...";
	// 充值结果成功提示语
	public static String RECHARGE_SCC = "充值成功";
	// 充值结果失败提示语
	private static String RECHARGE_FAIL = "充值失败";
	// 自动退款提示语
	private static String AUTO_REFUND_MSG = ",已执行自动退款";

	/**
	 * Success code this class passes to its callbacks. The RespCode of the recharge-request reply
	 * is compared with RESP_SCC_CODE instead.
	 */
	public static final String SCC = "0000";
	/**
	 * Only a RespCode exactly equal to "00" in the recharge-request reply lets the flow go on to
	 * write MAC2 to the card.
	 */
	public static final String RESP_SCC_CODE = "00";
	// 充值成功
	public static String RECHARGE_SCC_CODE = "0";
	// 充值失败
	public static String RECHARGE_FAIL_CODE = "1";
	public static String RCARD_DISACCORD = "3333";

	// 公共网络失败码
	public static final String NET_ERR_FAIL = "-1";
	/**
	 * Failure code for callbacks. transmitCommand also uses it as an in-band marker for a failed
	 * card write, so a card reply equal to this string would be read as a failure.
	 */
	public static final String FAIL = "1111";
	// token失效码
	public static final String TOKEN_INVALID = "9999";
	// 提交订单提示语
	private static String BUBMIT_MSG = "提交订单中，请稍候...";
	// 提交数据提示语
	private static String REQUEST_MSG = "提交数据中，请稍候...";
	// 提交订单成功提示语
	private static String SUBMIT_ORDER_SCC_MSG = "提交订单成功";
	// 去第三方支付代码
	public static final String TO_MZT_PAY_PAY_MENT = "21";
	// 初始化失败提示语
	private final String FAIL_MSG = "初始化失败";
	// 初始化获取数据异常提示语
	private final String INIT_DATA_ABNORMAL = "服务器返回初始化数据异常";
	// 初始化卡片提示语
	private final String CIRCLE_IINIT_WRITECARD_FAIL = "初始化卡片失败";
	// 服务器返回数据异常提示语
	public static final String DATA_EXCEPTION = "服务器返回数据异常";
	// 联网支付插入申请请求码
	public static final String QUANCUN_REQUEST_CODE = "1";
	// 联网支付充值确认请求码
	public static final String QUANCUN_CONFIRM_CODE = "2";
	// 联网支付充值撤销码
	public static final String QUANCUN_REVOKE_CONFIRM_CODE = "3";
	// 查询支付结果返回的数据
	private NOTWRITECARDList notWriteCardList = null;
	/**
	 * The single shared instance. All recharge state lives in its fields, so each call to recharge
	 * or refund overwrites what the previous flow left there.
	 */
	private static MianYangRecharge rechargeManager;
	// 充值金额
	private String reloadAmt = "";
	// 应用AID
	private String AID = "";
	// 用户ID
	private String userID = "";
	// 收款账号
	private String recvAcc = "";
	// 用户账号
	private String account = "";
	// token值
	private String token = "";
	// 订单号
	private String orderId = "";
	// 使用类型
	private String useType = "";
	// 中心交易编码
	private String centerSeq = "";
	// 交易流水号
	private String TradeSeqnum = "";
	// MAC值
	private String MAC1 = "";
	// 卡余额
	private String cardBalance = "";
	// 随机数
	private String CardRandom = "";
	// 卡片类型（3：NFC卡，其他：SIM卡）
	private int serviceType = -1;
	/**
	 * Card reply to the server-supplied apdu2. It is forwarded unchanged as CardAccount in both
	 * the recharge request and the confirmation.
	 */
	private String cardAccountRes = "";
	/**
	 * Card reply read in initRecharge. It is sent as CPUSerial to the recharge service and, when
	 * requestSource is "0001", as User_number when the order is closed or refunded.
	 */
	private String CPUSerial = "";
	/**
	 * Card number built by initCardNo and reset to empty by saveData. refund and payCompletion
	 * send whatever value the last recharge left here.
	 */
	private String CSN = "";
	// 原始卡号
	private String originalCardNo = "";
	// NFC对象
	private Tag tag;
	// callback
	private PayResultCallBack mianYangRechargeRechargeCallBack;
	// 错误计数器
	private int failCount = 0;
	private String cityCode = "";
	/**
	 * Static, so both instance() and saveData replace it. Every network call, toast and dialog in
	 * this class uses the context from the most recent of those calls.
	 */
	private static Context context;
	// 充值等待对话框
	private SFProgrssDialog sFProgrssDialog;
	// 服务器返回响应码
	private String RespCode = "";
	// 服务器返回流水号
	private String Posseq = "";
	// 请求来源
	public String requestSource = "0000";
	/**
	 * Sent as ServiceId to the init-APDU service, and used as the key when a failed NFC write is
	 * recorded.
	 */
	private String serviceId;

	/**
	 * Private, so instance() is the only way to get an object and every flow works on the same set
	 * of fields.
	 */
	private MianYangRecharge() {
	}

	/**
	 * 单例模式管理类
	 * 
	 * @param ct
	 *            上下文
	 * @return MianYangRecharge 单例对象
	 */
	public synchronized static MianYangRecharge instance(Context ct) {
		// Created lazily on the first call. The method is synchronized on the class, so two
		// concurrent first calls cannot create two objects.
		if (rechargeManager == null) {
			rechargeManager = new MianYangRecharge();
		}
		// Set on every call, even when the instance already existed, so the stored context is
		// always the latest caller's.
		context = ct;
		return rechargeManager;
	}

	/**
	 * 支付申请订单
	 * 
	 * @param params
	 *            订单参数
	 * @param submitOrderCallBack
	 *            提交订单回调
	 */
	public void submitOrder(final Context context, JSONObject params,
			final SubmitOrderCallBack submitOrderCallBack) {
		// Posts the order parameters. A reply without OrderId, OrderTime or CenterSeq is treated
		// as a failure: the user gets a toast and the caller gets FAIL with a null response, even
		// though the HTTP call itself succeeded.
		VolleyNetworkHelper.doPostResultJson(context,
				ServiceUrlConstant.SUBMIT_ORDER_URL, params, BUBMIT_MSG,
				new VolleyNetworkHelper.PostResponseCallBack() {
					@Override
					public void SuccResponse(String result) {
						SubmitOrderResponse response = GsonTools.getData(
								result, SubmitOrderResponse.class);
						// An empty string counts as missing in the same way as null, so all three
						// fields must carry text.
						if (response == null
								|| StringUtils.isEmpty(response.OrderId)
								|| StringUtils.isEmpty(response.OrderTime)
								|| StringUtils.isEmpty(response.CenterSeq)) {
							ToastUtils.showToast(context,
									context.getString(R.string.data_exception),
									1);
							submitOrderCallBack.result(FAIL, context
									.getString(R.string.data_exception), null);
							return;
						}
						// This is the only path that hands a non-null response to the callback.
						// Every failure path passes null.
						submitOrderCallBack.result(SCC, SUBMIT_ORDER_SCC_MSG,
								response);
					}

					@Override
					public void ErrorResponse(String code, String msg) {
						// Appending "" turns a null server message into the text "null" rather
						// than passing null on.
						ToastUtils.showToast(context, msg + "", 1);
						submitOrderCallBack.result(FAIL, msg + "", null);
					}

					@Override
					public void NetErrorResponse() {
						ToastUtils.showToast(context,
								context.getString(R.string.net_err), 1);
						submitOrderCallBack.result(FAIL,
								context.getString(R.string.net_err), null);

					}

					@Override
					public void LogoutResponse() {
						// 令牌失效跳转到登陆页面
						try {
							// Finds the login screen by class name at run time. If the class
							// cannot be found, the exception is swallowed, nothing opens and
							// submitOrderCallBack is never called.
							@SuppressWarnings("rawtypes")
							Class cls = Class
									.forName("com.pelberex.plug.mzt.activity.LoginActivity");
							Intent intent = new Intent(context, cls);
							intent.putExtra("is_skip", false);
							context.startActivity(intent);
						} catch (ClassNotFoundException e) {
						}
					}
				}, true);
	}

	/**
	 * 获取第三方支付请求参数
	 * 
	 * @param applyPayCallBack
	 *            支付请求回调
	 */
	public void payRequest(final Context context, final String UserID,
			final String Account, final String Token, final String ServiceId,
			final String CenterSeq, final String OrderId, final int CouponId,
			String PayAmount, final String Payment, final String balance,
			final String phCardNo, final String thirdFlag, final String vcard,
			final boolean isMAZ, final String cardType,
			final PayRequestCallBack applyPayCallBack) {
		// The request bean is serialised with Gson and reparsed into a JSONObject, because the
		// network helper takes a JSONObject.
		Gson gson = new Gson();
		MZTPayRequest mZTPayRequest = new MZTPayRequest();
		mZTPayRequest.UserID = UserID;
		mZTPayRequest.Account = Account;
		mZTPayRequest.Token = Token;
		mZTPayRequest.ServiceId = ServiceId;
		mZTPayRequest.CenterSeq = CenterSeq;
		mZTPayRequest.OrderId = OrderId;
		// -1 means no coupon. In that case the bean's CouponId is left untouched; any other value
		// is sent as text.
		if (CouponId != -1) {
			mZTPayRequest.CouponId = CouponId + "";
		}
		// 金额左补零至8位
		int size = PayAmount.length();
		// Worked example: "100" has length 3, so size becomes 5 and five zeros are prepended,
		// giving "00000100". An amount of 8 or more characters gives a size of zero or less, so
		// the loop does not run and the amount is sent unchanged. A null PayAmount throws before
		// any request is made.
		size = 8 - size;
		for (int i = 0; i < size; i++) {
			PayAmount = "0" + PayAmount;
		}
		mZTPayRequest.PayAmount = PayAmount + "";
		mZTPayRequest.Payment = Payment;
		mZTPayRequest.SpbillCreateIp = IpUtil.getLocalIpAddressWithWifi(context);
		mZTPayRequest.VcardId = vcard;
		// Only the isMAZ path fills the nested ToThirdReload object. Otherwise its fields stay at
		// whatever the bean sets by default.
		if (isMAZ) {
			mZTPayRequest.ToThirdReload.Balance = balance;
			mZTPayRequest.ToThirdReload.Ph_card_no = phCardNo;
			mZTPayRequest.ToThirdReload.Vcard = vcard;
			mZTPayRequest.ToThirdReload.ThirdFlag = thirdFlag;
			mZTPayRequest.ToThirdReload.card_type = cardType;
		}
		String json = gson.toJson(mZTPayRequest);
		JSONObject JS = null;
		try {
			JS = new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		VolleyNetworkHelper.doPostResultJson(context,
				ServiceUrlConstant.PAY_REQUEST_URL, JS, REQUEST_MSG,
				new VolleyNetworkHelper.PostResponseCallBack() {

					@Override
					public void SuccResponse(String result) {
						// Parsed with fastjson. The only failure checked is a null result;
						// individual fields of the response are not validated before it is handed
						// on.
						PayRequestResponse response = JSON.parseObject(result,
								PayRequestResponse.class);
						if (response == null) {
							ToastUtils.showToast(context,
									context.getString(R.string.data_exception),
									1);
							applyPayCallBack.result(FAIL,
									context.getString(R.string.data_exception),
									null);
							return;
						}
						applyPayCallBack.result(SCC,
								context.getString(R.string.data_exception),
								response);
					}

					@Override
					public void ErrorResponse(String code, String msg) {
						ToastUtils.showToast(context, msg + "", 1);
						applyPayCallBack.result(FAIL,msg + "", null);
					}

					@Override
					public void NetErrorResponse() {
						ToastUtils.showToast(context,
								context.getString(R.string.net_err), 1);
						applyPayCallBack.result(FAIL,
								context.getString(R.string.net_err), null);

					}

					@Override
					public void LogoutResponse() {

					}
				}, true);
	}

	/**
	 * 查询网络充值结果
	 * 
	 * @param getPayresultCallBack
	 *            查询结果回调
	 */
	public void getPayresult(final Context context, String UserID,
			String Account, final String Token, final String CenterSeq,
			final String OrderId, final String Payment,
			final String toThirdPay, String cardId,
			final PayResultCallBack getPayresultCallBack) {
		MZTGetPayResRequest mZTGetPayResRequest = new MZTGetPayResRequest();
		mZTGetPayResRequest.UserID = UserID;
		mZTGetPayResRequest.Account = Account;
		mZTGetPayResRequest.Token = Token;
		mZTGetPayResRequest.CenterSeq = CenterSeq;
		mZTGetPayResRequest.OrderId = OrderId;
		mZTGetPayResRequest.Payment = Payment;
		mZTGetPayResRequest.ToThirdPay = toThirdPay;
		// Payment must not be null, since equals is called on it. For "21", the value also held in
		// TO_MZT_PAY_PAY_MENT, the query also carries the card ID and ThirdFlag "1".
		if (Payment.equals("21")) {
			mZTGetPayResRequest.QueryWriteResult.cardID = cardId;
			mZTGetPayResRequest.QueryWriteResult.ThirdFlag = "1";
		}

		Gson gson = new Gson();
		String json = gson.toJson(mZTGetPayResRequest);
		JSONObject JS = null;
		try {
			JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		VolleyNetworkHelper.doPostResultJson(context,
				ServiceUrlConstant.PAY_RESULT_URL, JS, GET_PAY_RESULT,
				new VolleyNetworkHelper.PostResponseCallBack() {

					@Override
					public void SuccResponse(String result) {
						String respCode;
						String respMsg;
						try {
							Gson gson = new Gson();
							// The parsed reply is kept in notWriteCardList for
							// getNOTWRITECARDList. A parse error or a null reply throws here; the
							// catch then clears the stored reply and leaves both the code and the
							// message empty.
							notWriteCardList = gson.fromJson(result,
									NOTWRITECARDList.class);
							respCode = notWriteCardList.RespCode;
							respMsg = notWriteCardList.RespMsg;
						} catch (Exception e) {
							respCode = "";
							respMsg = "";
							notWriteCardList = null;
						}
						// Only RespCode "0000" counts as paid; anything else, including an empty
						// code, gives FAIL. An empty message is replaced by the query prompt
						// followed by the data-exception text.
						if (!StringUtils.isEmpty(respCode)
								&& respCode.equals(SCC)) {
							getPayresultCallBack.result(SCC, respMsg, null);
						} else {
							if (StringUtils.isEmpty(respMsg)) {
								respMsg = GET_PAY_RESULT
										+ context
												.getString(R.string.data_exception);
							}
							getPayresultCallBack.result(FAIL, respMsg, null);
						}
					}

					@Override
					public void ErrorResponse(String code, String msg) {
						getPayresultCallBack.result(FAIL, msg, null);
					}

					@Override
					public void NetErrorResponse() {
						// A network failure returns NET_ERR_FAIL ("-1") rather than FAIL, so
						// callers can tell an unreachable server from a negative answer.
						getPayresultCallBack.result(NET_ERR_FAIL,
								context.getString(R.string.net_err), null);
					}

					@Override
					public void LogoutResponse() {
					}
				}, true);
	}

	/**
	 * 获取NOTWRITERCARD
	 * 
	 * @return
	 */
	public NOTWRITECARDList getNOTWRITECARDList() {
		// Returns the reply from the last getPayresult call. It is null if no reply has been
		// parsed yet, if parsing failed, or if setNOTWRITECARDList cleared it.
		return notWriteCardList;
	}

	/**
	 * 清除NOTWRITECARDList
	 */
	public void setNOTWRITECARDList() {
		// Takes no argument; it only clears the reply stored by getPayresult.
		notWriteCardList = null;
	}

	/**
	 * 充值
	 * 
	 * @param context
	 *            上下文
	 * @param serviceType
	 *            卡片类型
	 * @param serviceId
	 *            服务ID
	 * @param tag
	 *            NFC对象
	 * @param originalCardNo
	 *            原始卡号（SIM卡），卡片ID（NFC）
	 * @param failCount
	 *            错误计数器
	 * @param UserID
	 *            用户ID
	 * @param Account
	 *            账户
	 * @param token
	 *            校验码
	 * @param CenterSeq
	 *            中心交易编码
	 * @param ReloadAmt
	 *            充值金额
	 * @param OrderId
	 *            订单号
	 * @param ziGongVirtualCardRechargeCallBack
	 *            充值回调服务
	 */
	public void recharge(Context context, int serviceType,String serviceId, Tag tag,
			String originalCardNo, int failCount, String UserID,
			String Account, String token, String CenterSeq, String RecvAcc,
			String ReloadAmt, String OrderId, String useType, String serviceAID,String requestSource,
			final PayResultCallBack ziGongVirtualCardRechargeCallBack) {
		// All inputs go into the shared fields first, because every later step reads them from
		// there rather than from parameters. Then the progress dialog opens and the card read
		// starts. This method returns before any of that finishes; the outcome only ever arrives
		// through the callback.
		saveData(context, serviceType,serviceId, tag,originalCardNo, failCount, UserID,Account, token,
				CenterSeq, RecvAcc, ReloadAmt, OrderId, useType, serviceAID,requestSource,
				ziGongVirtualCardRechargeCallBack);
		showDialog();
		initCardNo();
	}

	/**
	 * 保存数据
	 * 
	 * @param mContext
	 *            上下文
	 * @param serviceType
	 *            卡片类型
	 * @param serviceId
	 *            服务ID
	 * @param tag
	 *            NFC对象
	 * @param originalCardNo
	 *            原始卡号（SIM卡），卡片ID（NFC）
	 * @param failCount
	 *            错误计数器
	 * @param UserID
	 *            用户ID
	 * @param Account
	 *            账户
	 * @param token
	 *            校验码
	 * @param CenterSeq
	 *            中心交易编码
	 * @param ReloadAmt
	 *            充值金额
	 * @param OrderId
	 *            订单号
	 * @param mianYangRechargeRechargeCallBack
	 *            充值回调服务
	 */
	public void saveData(Context mContext, int serviceType,String serviceId,
			Tag tag, String originalCardNo, int failCount, String UserID,
			String Account, String token, String CenterSeq, String RecvAcc,
			String ReloadAmt, String OrderId, String useType,
			String serviceAID,String requestSource, PayResultCallBack mianYangRechargeRechargeCallBack) {
		// Assigns the static context through this, so it replaces the context for every user of
		// the singleton.
		this.context = mContext;
		this.serviceId = serviceId;
		this.serviceType = serviceType;
		this.originalCardNo = originalCardNo;
		this.failCount = failCount;
		this.tag = tag;
		this.userID = UserID;
		this.account = Account;
		this.token = token;
		this.centerSeq = CenterSeq;
		this.recvAcc = RecvAcc;
		this.reloadAmt = ReloadAmt;
		this.orderId = OrderId;
		this.useType = useType;
		this.AID = serviceAID;
		// CSN is cleared so that a value from an earlier flow cannot be sent if this card read
		// fails. Fields not reset here, such as CPUSerial, MAC1, Posseq and RespCode, keep their
		// old values until a later step overwrites them.
		CSN = "";
		this.requestSource=requestSource;
		// An empty requestSource falls back to "0000". payCompletion adds neither of its
		// source-specific field sets for that value.
		if(StringUtils.isEmpty(requestSource)){
			this.requestSource="0000";
		}
		this.mianYangRechargeRechargeCallBack = mianYangRechargeRechargeCallBack;
	}

	/**
	 * 获取卡号
	 */
	private void initCardNo() {
		// Card I/O runs in doInBackground, off the main thread. The read result is handled in
		// onPostExecute, which runs back on the main thread.
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				String cardzu;
				String cardzi;
				try {
					// 3：NFC卡，其他：SIM卡
					if (serviceType == 3) {
						CSN = MianYangCpuCardWriter.getInstance()
								.sendApduCommand(tag, AID, "00B0950022");
						// Builds a 16-character card number from the read reply. With X =
						// reply[24..40), the result is X[0..4) + reply[56..58) + reply[60..62) +
						// X[8..16), which is 4 + 2 + 2 + 8 = 16 characters. The reply must be at
						// least 62 characters long; otherwise substring throws and the catch
						// empties CSN.
						cardzu = CSN.substring(56, 58);
						cardzi = CSN.substring(60, 62);
						CSN = CSN.substring(24, 40);
						CSN = CSN.substring(0, 4) + cardzu + cardzi
								+ CSN.substring(8, CSN.length());
						// The raw balance reply, still in hex. getInitRechargeInfo converts it to
						// decimal.
						cardBalance = MianYangCpuCardWriter.getInstance()
								.sendApduCommand(tag, AID, "805c000204");
					} else {
						CSN = SIMCardUtil.getInstance().sendApduCommand(AID,
								"00B0950022");
						cardzu = CSN.substring(56, 58);
						cardzi = CSN.substring(60, 62);
						CSN = CSN.substring(24, 40);
						CSN = CSN.substring(0, 4) + cardzu + cardzi
								+ CSN.substring(8, CSN.length());
						cardBalance = SIMCardUtil.getInstance()
								.sendApduCommand(AID, "805c000204");
					}
				} catch (Exception e) {
					// Any exception, including a reply that is too short, becomes an empty CSN.
					// onPostExecute treats an empty CSN as a failed read.
					CSN = "";
				}
				return CSN;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Only serviceType 2 closes the SIM channel here, and it does so after both
				// successful and failed reads.
				if (serviceType == 2) {
					SIMCardUtil.getInstance().closeChannel();
				}
				// result is the CSN string and is never null here; only the empty string means the
				// read failed.
				if (!result.equals("")) {
					getInitRechargeInfo(result);
				} else {
					// This retry rule recurs at each step. On an NFC card, failCount 0 or 1 just
					// reports FAIL through returnResult and leaves the order open. From failCount
					// 2 on, and always for SIM cards, the order is closed as failed through
					// payCompletion.
					if (serviceType == 3) {
						if (failCount < 2) {
							returnResult(FAIL, FAIL_MSG);
						} else {
							payCompletion(FAIL, CIRCLE_IINIT_WRITECARD_FAIL,
									RECHARGE_FAIL_CODE);
						}
					} else {
						payCompletion(FAIL, CIRCLE_IINIT_WRITECARD_FAIL,
								RECHARGE_FAIL_CODE);
					}
				}
			}
		};
		task.execute();
	}

	/**
	 * 获取初始化充值数据
	 */
	private void getInitRechargeInfo(String cardId) {
		// Converts the hex balance read in initCardNo to decimal. If the flow stops before
		// initRecharge reads the balance again, payCompletion sends this converted value as
		// Balance.
		cardBalance = StringEncode.hex16To10String(cardBalance);
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", userID);
		params.put("Account", account);
		params.put("OrderId", orderId);
		params.put("CardId", cardId);
		params.put("ReloadAmt", reloadAmt);
		params.put("TransSerialNumber", "");
		params.put("ServiceId", serviceId);
		Gson gson = new Gson();
		String json = gson.toJson(params);
		JSONObject JS = null;
		try {
			JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyNetworkHelper.doPostResultJson(context,
				ServiceUrlConstant.GET_INIT_RECHARGE_APDU, JS, null,
				new VolleyNetworkHelper.PostResponseCallBack() {

					@Override
					public void SuccResponse(String result) {
						InitRechargeApdu initRechargeApdu = JSON.parseObject(
								result, InitRechargeApdu.class);
						// Both APDU1 and APDU2 must be present and non-empty. If either is
						// missing, the NFC retry rule applies, and the closing message says an
						// automatic refund was made.
						if (initRechargeApdu == null
								|| initRechargeApdu.APDU1 == null
								|| initRechargeApdu.APDU1.equals("")
								|| initRechargeApdu.APDU2 == null
								|| initRechargeApdu.APDU2.equals("")) {
							if (serviceType == 3) {
								if (failCount < 2) {
									returnResult(FAIL, FAIL_MSG);
								} else {
									payCompletion(FAIL, INIT_DATA_ABNORMAL + ","
											+ RECHARGE_FAIL + AUTO_REFUND_MSG,
											RECHARGE_FAIL_CODE);
								}
							} else {
								payCompletion(FAIL, INIT_DATA_ABNORMAL + ","
										+ RECHARGE_FAIL + AUTO_REFUND_MSG,
										RECHARGE_FAIL_CODE);
							}
							return;
						}
						// APDU1 drives the card's reload initialisation. APDU2 is sent as a plain
						// command, and its reply becomes CardAccount.
						initRecharge(initRechargeApdu.APDU1,
								initRechargeApdu.APDU2);
					}

					@Override
					public void ErrorResponse(String code, String msg) {
						// A server error or network failure closes the order as failed straight
						// away, with no NFC retry.
						payCompletion(FAIL, RECHARGE_FAIL + AUTO_REFUND_MSG,
								RECHARGE_FAIL_CODE);
					}

					@Override
					public void NetErrorResponse() {
						payCompletion(FAIL, RECHARGE_FAIL + AUTO_REFUND_MSG,
								RECHARGE_FAIL_CODE);
					}

					@Override
					public void LogoutResponse() {
					}
				}, true);
	}

	/**
	 * 初始化充值
	 */
	private void initRecharge(final String apdu1, final String apdu2) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				String initCardRes = "";
				// The balance, a second data block and the apdu2 reply are all read before apdu1
				// runs the initialisation. The initialisation reply is then split into the values
				// sent with the MAC2 request.
				if (serviceType == 3) {
					cardBalance = MianYangCpuCardWriter.getInstance()
							.sendApduCommand(tag, AID, "805c000204");
					CPUSerial = MianYangCpuCardWriter.getInstance()
							.sendApduCommand(tag, AID, "00b0950c08");
					cardAccountRes = MianYangCpuCardWriter.getInstance()
							.sendApduCommand(tag, AID, apdu2);
					initCardRes = MianYangCpuCardWriter.getInstance()
							.initRecharge(tag, AID, apdu1);
				} else {
					try {
						// For SIM cards, CSN is replaced by this raw reply, so the CSN sent in
						// rechargeRequest is not the value built in initCardNo. The same command's
						// reply is also stored as CPUSerial.
						CSN = SIMCardUtil.getInstance().sendApduCommand(AID,
								"00b0950c08");
						cardBalance = SIMCardUtil.getInstance()
								.sendApduCommand(AID, "805c000204");
						CPUSerial = SIMCardUtil.getInstance().sendApduCommand(
								AID, "00b0950c08");
						cardAccountRes = SIMCardUtil.getInstance()
								.sendApduCommand(AID, apdu2);
						initCardRes = SIMCardUtil.getInstance().getInitrecharge(
								AID, apdu1);
					} catch (Exception e) {
					}
				}
				// An empty initialisation reply means failure, and any SIM exception above leaves
				// it empty. Otherwise the reply must be at least 32 characters: 8–11 gives 4
				// characters, 16–23 gives 8 and 24–31 gives 8.
				if (StringUtils.isEmpty(initCardRes)) {
					return "1111";
				} else {
					// 从圈存初始化响应中截取随机数、交易序号和MAC1
					CardRandom = initCardRes.substring(16, 24);
					TradeSeqnum = initCardRes.substring(8, 12);
					MAC1 = initCardRes.substring(24, 32);
				}
				return "0000";
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result.equals("0000")) {
					// "1" equals QUANCUN_REQUEST_CODE, the transaction type for the first call to
					// the recharge service.
					rechargeRequest("1");
				} else {
					if (serviceType == 3) {
						if (failCount < 2) {
							returnResult(FAIL, FAIL_MSG);
						} else {
							payCompletion(FAIL, CIRCLE_IINIT_WRITECARD_FAIL,
									RECHARGE_FAIL_CODE);
						}
					} else {
						payCompletion(FAIL, CIRCLE_IINIT_WRITECARD_FAIL,
								RECHARGE_FAIL_CODE);
					}
				}
			}
		};
		task.execute();
	}

	/**
	 * 充值请求
	 */
	public void rechargeRequest(String transType) {
		// Converts the balance just reread in initRecharge from hex to decimal. This relies on
		// that fresh raw read; a value that was already converted would be converted again.
		cardBalance = StringEncode.hex16To10String(cardBalance);
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", userID);
		params.put("Account", account);
		params.put("CenterSeq", centerSeq);
		params.put("OrderId", orderId);
		params.put("UseType", useType);
		params.put("RecvAcc", recvAcc);
		params.put("CardBalance", cardBalance);
		params.put("ReloadAmt", reloadAmt);
		params.put("CityCode", cityCode);
		params.put("TransType", transType);
		params.put("CPUSerial", CPUSerial);
		params.put("CSN", CSN);
		params.put("CardRandom", CardRandom);
		params.put("TradeSeqnum", TradeSeqnum);
		params.put("MAC1", MAC1);
		params.put("CardAccount", cardAccountRes);
		Gson gson = new Gson();
		String json = gson.toJson(params);
		JSONObject JS = null;
		try {
			JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		VolleyNetworkHelper.doPostResultJson(context,
				ServiceUrlConstant.MIAN_YANG_RECHARGE, JS, null,
				new VolleyNetworkHelper.PostResponseCallBack() {
					@Override
					public void SuccResponse(String result) {
						MianYangRechargeAPDU mianYangAPDU = JSON.parseObject(
								result, MianYangRechargeAPDU.class);
						// Posseq is kept even when the reply is a failure, so payCompletion can
						// send it when requestSource is "0002".
						if (mianYangAPDU != null) {
							Posseq = mianYangAPDU.Posseq;
						}
						// Only RespCode "00" together with a non-null MAC2 continues to the card
						// write. RespCode and Posseq are stored here for the confirmation call.
						if (mianYangAPDU != null
								&& mianYangAPDU.RespCode != null
								&& mianYangAPDU.RespCode.equals(RESP_SCC_CODE)) {
							if (mianYangAPDU == null
									|| mianYangAPDU.MAC2 == null) {
								payCompletion(FAIL, INIT_DATA_ABNORMAL
										+ AUTO_REFUND_MSG, RECHARGE_FAIL_CODE);
								return;
							}
							RespCode = mianYangAPDU.RespCode;
							Posseq = mianYangAPDU.Posseq;
							transmitCommand(mianYangAPDU.MAC2);
						} else {
							// The card has not been written at this point. A non-"00" reply
							// follows the NFC retry rule.
							if (serviceType == 3) {
								if (failCount < 2) {
									returnResult(FAIL, INIT_DATA_ABNORMAL);
								} else {
									payCompletion(FAIL, INIT_DATA_ABNORMAL
											+ AUTO_REFUND_MSG,
											RECHARGE_FAIL_CODE);
								}
							} else {
								payCompletion(FAIL, INIT_DATA_ABNORMAL
										+ AUTO_REFUND_MSG, RECHARGE_FAIL_CODE);
							}
						}
					}

					@Override
					public void ErrorResponse(String code, String msg) {
						// Server or network errors close the order as failed immediately, with the
						// automatic-refund suffix.
						payCompletion(FAIL, RECHARGE_FAIL + AUTO_REFUND_MSG,
								RECHARGE_FAIL_CODE);
					}

					@Override
					public void NetErrorResponse() {
						payCompletion(FAIL, RECHARGE_FAIL + AUTO_REFUND_MSG,
								RECHARGE_FAIL_CODE);
					}

					@Override
					public void LogoutResponse() {
					}
				}, true);
	}

	/**
	 * 写卡（发送MAC2）
	 */
	private void transmitCommand(final String apdu) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				// On success the card's reply is later sent as the TAC. An exception or an empty
				// reply becomes FAIL.
				String res;
				try {
					if (serviceType == 3) {
						res = MianYangCpuCardWriter.getInstance()
								.recharge(tag, AID, apdu);
					} else {
						res = SIMCardUtil.getInstance().sendApduCommand(AID,
								apdu);
					}
				} catch (Exception e) {
					return FAIL;
				}
				if (StringUtils.isEmptyNull(res)) {
					res = FAIL;
				}
				return res;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Any reply other than FAIL is taken as a completed write. It is confirmed with
				// type "2", and the reply itself is passed as the TAC.
				if (!result.equals(FAIL)) {
					rechargeConfirm(QUANCUN_CONFIRM_CODE, result);
				} else {
					if (serviceType == 3) {
						// For NFC cards, a failed write is recorded against serviceId before the
						// code decides between a retry and a revoke.
						CardOperationResultManager.getInstance()
								.saveCardOperationState(context, serviceId,
										3, "");
						if (failCount < 2) {
							returnResult(FAIL, FAIL_MSG);
						} else {
							// The revoke (type "3") carries an empty TAC, which makes
							// rechargeConfirm close the order as failed.
							rechargeConfirm(QUANCUN_REVOKE_CONFIRM_CODE, "");
						}
					} else {
						rechargeConfirm(QUANCUN_REVOKE_CONFIRM_CODE, "");
					}
				}
			}
		};
		task.execute();
	}

	/**
	 * 充值确认
	 */
	public void rechargeConfirm(String transType, final String TAC) {
		// Posts to the same service as rechargeRequest. TransType "2" confirms with the card's TAC
		// and "3" revokes.
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", userID);
		params.put("Account", account);
		params.put("CPUSerial", CPUSerial);
		params.put("CenterSeq", centerSeq);
		params.put("OrderId", orderId);
		params.put("UseType", useType);
		params.put("RecvAcc", recvAcc);
		params.put("ReloadAmt", reloadAmt);
		params.put("TransType", transType);
		params.put("RespCode", RespCode);
		params.put("Posseq", Posseq);
		params.put("TAC", TAC);
		params.put("CardAccount", cardAccountRes);
		Gson gson = new Gson();
		String json = gson.toJson(params);
		JSONObject JS = null;
		try {
			JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyNetworkHelper.doPostResultJson(context,
				ServiceUrlConstant.MIAN_YANG_RECHARGE, JS, null,
				new VolleyNetworkHelper.PostResponseCallBack() {
					@Override
					public void SuccResponse(String result) {
						String codeFlag;
						String msg;
						String orderState;
						MianYangRechargeAPDU mianYangAPDU = JSON.parseObject(
								result, MianYangRechargeAPDU.class);
						if (mianYangAPDU != null) {
							// Posseq is refreshed from this reply before the order is closed, so
							// payCompletion sends the latest value.
							Posseq = mianYangAPDU.Posseq;
						}
						// Both branches map the same way, so only the TAC decides the outcome, not
						// the server's reply. A non-empty TAC gives SCC, order state "0" and the
						// success message; an empty TAC gives FAIL, state "1" and the failure
						// message.
						if (mianYangAPDU == null
								|| mianYangAPDU.RespCode == null) {
							if (!StringUtils.isEmpty(TAC)) {
								codeFlag = SCC;
								orderState = RECHARGE_SCC_CODE;
								msg = RECHARGE_SCC;
							} else {
								codeFlag = FAIL;
								orderState = RECHARGE_FAIL_CODE;
								msg = RECHARGE_FAIL;
							}
						} else {
							if (StringUtils.isEmpty(TAC)) {
								codeFlag = FAIL;
								orderState = RECHARGE_FAIL_CODE;
								msg = RECHARGE_FAIL;
							} else {
								codeFlag = SCC;
								orderState = RECHARGE_SCC_CODE;
								msg = RECHARGE_SCC;
							}
						}
						payCompletion(codeFlag, msg, orderState);
					}

					@Override
					public void ErrorResponse(String code, String msg) {
						// If the confirmation call itself fails, the order is closed as failed
						// even when the card write returned a TAC.
						payCompletion(FAIL, RECHARGE_FAIL + AUTO_REFUND_MSG,
								RECHARGE_FAIL_CODE);
					}

					@Override
					public void NetErrorResponse() {
						payCompletion(FAIL, RECHARGE_FAIL + AUTO_REFUND_MSG,
								RECHARGE_FAIL_CODE);
					}

					@Override
					public void LogoutResponse() {
					}
				}, true);
	}

	/**
	 * 订单结束
	 */
	public void payCompletion(final String code, final String msg,
			final String OrderState) {
		// Final step of every recharge path that closes the order. It reports order state "0" or
		// "1" to the completion service and then passes code and message on through returnResult.
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", userID);
		params.put("Account", account);
		params.put("Token", token);
		params.put("RqstType", "2");
		params.put("CenterSeq", centerSeq);
		params.put("OrderId", orderId);
		params.put("OrderState", OrderState);
		params.put("RequestSource", requestSource);
		// Source "0001" adds the card serial, balance and CSN, and "0002" adds Posseq; any other
		// source sends only the common fields. The repeated RequestSource put overwrites the same
		// key with the same value.
		if(requestSource.equals("0001")){
			params.put("RequestSource", requestSource);
			params.put("User_number", CPUSerial);
			params.put("Balance", cardBalance);
			params.put("Ph_card_no", CSN);
		}else if(requestSource.equals("0002")){
			params.put("Posseq", Posseq);
		}

		Gson gson = new Gson();
		String json = gson.toJson(params);
		JSONObject JS = null;
		try {
			JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyNetworkHelper.doPostResultJson(context,
				ServiceUrlConstant.PAY_COMPLETION_URL, JS, null,
				new VolleyNetworkHelper.PostResponseCallBack() {
					@Override
					public void SuccResponse(String result) {
						// The abnormal-transaction marker is cleared on every outcome, whether the
						// call succeeded or failed.
						SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
						String RTNMSG = msg;
						// RTNMSG comes from the reply and becomes "" if the reply cannot be parsed
						// or lacks the key. A message carrying the auto-refund suffix is shown as
						// is; any other message gets RTNMSG appended.
						try {
							JSONObject json = new JSONObject(result);
							RTNMSG = json.getString("RTNMSG");
						} catch (Exception e) {
							RTNMSG = "";
						}
						if (!msg.contains(AUTO_REFUND_MSG)) {
							RTNMSG = msg + RTNMSG;
						} else {
							RTNMSG = msg;
						}
						returnResult(code, RTNMSG);
					}

					@Override
					public void ErrorResponse(String codes, String message) {
						SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
						// When the completion call fails, the order result is stored locally
						// through saveUploadBuyResult. The callback still receives the recharge
						// code computed earlier.
						saveUploadBuyResult(context, userID, account, token,
								centerSeq, orderId, OrderState);
						returnResult(code, msg);
					}

					@Override
					public void NetErrorResponse() {
						SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
						saveUploadBuyResult(context, userID, account, token,
								centerSeq, orderId, OrderState);
						// On a network failure the message becomes the network error text, but the
						// code remains the recharge outcome.
						returnResult(code, context.getString(R.string.net_err));
					}

					@Override
					public void LogoutResponse() {
					}
				}, true);
	}

	/**
	 * 退款
	 */
	public void refund(Context mContext, String userIDs, String accounts,
			String tokens, String centerSeqs, String orderIds,
			String requestSources, final String OrderState,
			final PayResultCallBack callBack) {
		// Copies the arguments into the shared fields so the callbacks and saveUploadBuyResult see
		// them. CPUSerial, cardBalance, CSN and Posseq are not passed in; they hold whatever the
		// last recharge left.
		this.userID=userID=userIDs;
		this.account=account = accounts;
		this.token=token = tokens;
		this.centerSeq=centerSeq = centerSeqs;
		this.orderId=orderId = orderIds;
		this.requestSource=requestSource = requestSources;
		this.context=context = mContext;
		this.mianYangRechargeRechargeCallBack = callBack;
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", userIDs);
		params.put("Account", accounts);
		params.put("Token", tokens);
		params.put("RqstType", "2");
		params.put("CenterSeq", centerSeqs);
		params.put("OrderId", orderIds);
		params.put("OrderState", OrderState);
		params.put("RequestSource",requestSources);
		// Adds the same source-specific fields as payCompletion, read from the shared fields.
		if (requestSource.equals("0001")) {
			params.put("RequestSource", requestSource);
			params.put("User_number", CPUSerial);
			params.put("Balance", cardBalance);
			params.put("Ph_card_no", CSN);
		} else if (requestSource.equals("0002")) {
			params.put("Posseq", Posseq);
		}

		Gson gson = new Gson();
		String json = gson.toJson(params);
		JSONObject JS = null;
		try {
			JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyNetworkHelper.doPostResultJson(context,
				ServiceUrlConstant.PAY_COMPLETION_URL, JS, "退款申请中，请稍后...",
				new VolleyNetworkHelper.PostResponseCallBack() {
					@Override
					public void SuccResponse(String result) {
						// Clears the abnormal-transaction marker on every outcome, as
						// payCompletion does.
						SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
						String msg = "退款申请成功";
						String RTNMSG = msg;
						try {
							JSONObject json = new JSONObject(result);
							RTNMSG = json.getString("RTNMSG");
						} catch (Exception e) {
							RTNMSG = msg;
						}
						if (!msg.contains(AUTO_REFUND_MSG)) {
							RTNMSG = msg + RTNMSG;
						} else {
							RTNMSG = msg;
						}
						// Closes any progress dialog left by the recharge flow before the callback
						// runs.
						dismissDialog();
						mianYangRechargeRechargeCallBack.result(SCC, msg, null);
					}

					@Override
					public void ErrorResponse(String codes, String message) {
						SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
						// On failure the refund's OrderState is stored locally, the same way
						// payCompletion stores a failed close.
						saveUploadBuyResult(context, userID, account, token,
								centerSeq, orderId, OrderState);
						dismissDialog();
						mianYangRechargeRechargeCallBack
								.result(FAIL, message, null);
					}

					@Override
					public void NetErrorResponse() {
						SharePreferenceManager.instance().saveAbnormalTransaction(context, "");
						saveUploadBuyResult(context, userID, account, token,
								centerSeq, orderId, OrderState);
						dismissDialog();
						mianYangRechargeRechargeCallBack.result(FAIL,
								"网络错误，申请失败", null);
					}

					@Override
					public void LogoutResponse() {
					}
				}, true);
	}

	/**
	 * 联网支付完成接口，结果一律按成功回调
	 */
	public void orderComplete(JSONObject js, final PayResultCallBack callBack) {
		// Posts js as given, using the context from the most recent instance() or saveData call,
		// and passes "" as the callback data.
		VolleyNetworkHelper.doPostResultJson(context,
				ServiceUrlConstant.PAY_COMPLETION_URL, js, null,
				new VolleyNetworkHelper.PostResponseCallBack() {
					@Override
					public void SuccResponse(String result) {
						callBack.result(SCC, "成功", "");
					}

					@Override
					public void ErrorResponse(String codes, String message) {
						callBack.result(SCC, "成功", "");
					}

					@Override
					public void NetErrorResponse() {
						callBack.result(SCC, "成功", "");
					}

					@Override
					public void LogoutResponse() {
					}
				}, true);
	}

	/**
	 * 将订单结果插入数据库
	 */
	public static void saveUploadBuyResult(Context context, String userID,
			String account, String token, String centerSeq, String orderId,
			String orderState) {
		// Static and built only from its arguments, not the shared fields. It adds one record
		// through the DAO.
		UploadBuyResult uploadBuyResult = new UploadBuyResult();
		uploadBuyResult.setUserID(userID);
		uploadBuyResult.setAccount(account);
		uploadBuyResult.setToken(token);
		uploadBuyResult.setCenterSeq(centerSeq);
		uploadBuyResult.setOrderId(orderId);
		uploadBuyResult.setOrderState(orderState);
		UploadBuyResultDao.getInstance(context).addOneData(uploadBuyResult);
	}

	private void showDialog() {
		// Closes any earlier dialog first, so only one progress dialog is open at a time.
		dismissDialog();
		sFProgrssDialog = ProgressDialogUtils.showCustomProgrssDialog(context,
				RECHARGE_INT, true);
	}

	/**
	 * 关闭圆形进度框
	 */
	private void dismissDialog() {
		// Does nothing when no dialog was created or the dialog is already hidden.
		if (sFProgrssDialog != null && sFProgrssDialog.isShowing()) {
			sFProgrssDialog.dismiss();
		}
	}

	/**
	 * 统一返回成功或失败，非NFC卡时关闭SIM卡通道
	 * 
	 */
	private void returnResult(String code, String msg) {
		// Any non-NFC type closes the SIM channel before reporting. Every outcome here hands the
		// callback null as its data.
		if (serviceType != 3) {
			SIMCardUtil.getInstance().closeChannel();
		}
		dismissDialog();
		mianYangRechargeRechargeCallBack.result(code, msg, null);
	}
}
