/*
 * Opens a card service on the SIM's secure element in stages. First, an APDU probe checks whether
 * the applet page is on the card, and the page is downloaded for the current operator if it is
 * not. A second probe decides whether the card is personalized, and a server request then returns
 * CenterSeq and Random. Unpersonalized cards obtain an SEID and are personalized; then the card
 * number is read, a confirm request reports the outcome and, after a successful confirm reply,
 * device details are uploaded. The single shared instance keeps each step's inputs in fields set
 * by savaData, which openService calls first, and progress and result codes (SCC, FAIL,
 * DOWN_CAP_SCC) reach the caller through ServiceCallBack.
 */
package com.pelberex.onekiss.city.zigong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.common.uitl.StringUtils;
import com.pelberex.onekiss.ApplicationController;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.bean.OpenServiceRequestResponse;
import com.pelberex.onekiss.capPersonalization.PersonalizationCallBack;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.mobileCAP.GetMobileSeid;
import com.pelberex.onekiss.mobileCAP.MobileCAPTool;
import com.pelberex.onekiss.mobileCAP.MobileCAPToolCallBack;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.net.VolleyNetworkHelper.PostResponseCallBack;
import com.pelberex.onekiss.order.callback.ServiceCallBack;
import com.pelberex.onekiss.serviceProcessing.CheckServiceExistCallBack;
import com.pelberex.onekiss.serviceProcessing.CheckServicePersonalCallBack;
import com.pelberex.onekiss.simCardtools.SIMCardUtil;
import com.pelberex.onekiss.util.DateUtil;
import com.pelberex.onekiss.util.GsonTools;
import com.pelberex.onekiss.util.MyDialog;
import com.pelberex.onekiss.util.MyDialog.DialogBtnCallBack;
import com.pelberex.onekiss.util.MyLog;
import com.pelberex.onekiss.util.PhoneHelper;
import com.pelberex.onekiss.util.ProgressDialogUtils;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.pelberex.onekiss.util.ToastUtils;
import com.pelberex.onekiss.view.custom.SFProgrssDialog;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZGServiceProcessing {

	/**
	 * Operation result passed to openServiceConfirm: "0" marks success, and any other value is a
	 * personalization error code that getErrorMsg turns into text.
	 */
	private static final String OPEN_SCC = "0";
	/**
	 * Result codes handed to ServiceCallBack.result: SCC for success, FAIL for any failure.
	 * checkServiceInit also uses them internally as its background result.
	 */
	public static final String SCC = "0000";
	public static final String FAIL = "1111";
	public static final String DOWN_CAP_PLUG_URL = "downCAPPlugUrl";
	private final String OPEN_SERVICE_SCC = "开通服务成功";
	private final String OPEN_SERVICE_FAIL = "开通服务失败";
	private static final String TWO = "2";
	private static final String ONE = "1";
	private final String SAVE_OPEN_SERVICE = "开通服务确认中";
	private final String NOTICE = "该服务暂不支持联通用户,敬请期待!";
	private final String UNKNOW_SIM_STATE = "SIM卡运营商未知,请检查!";
	private final String DATA_ERROR = "数据有误";

	/**
	 * Reported instead of SCC when the page download for operator 0000 succeeds, so the caller can
	 * tell a finished download from an opened service.
	 */
	public static final String DOWN_CAP_SCC = "2222";
	private static SFProgrssDialog m_customProgrssDialog = null;
	public static final int REQUEST_CODE = 10;

	private static ZGServiceProcessing NFCanager;
	private String auxiliarySecurityDomainAID;
	private String serviceAID;
	private String cityCode;
	/**
	 * Session values returned by the open-service request. Personalization and the confirm request
	 * both read them, so they must be set before either runs.
	 */
	private String CenterSeq = "";
	private String Random = "";
	private String appletAID;
	private String serviceId;
	private String userID;
	private String account;
	private String token;
	/**
	 * Static and overwritten by instance, savaData and openServiceRequest, so every step,
	 * including the static upload, uses the most recently supplied Context.
	 */
	public static Context activity;
	private ServiceCallBack serviceCallBack;
	SFProgrssDialog sfDialog;
	/**
	 * Last progress value (10, 20 or 50 as set here) sent through onProgressing.
	 */
	private int currentProgressing = 0;

	private ZGServiceProcessing() {
	}

	/**
	 * Lazily creates the single shared instance. Each call replaces the static Context even when
	 * the instance already exists, while values from an earlier flow stay in the fields until
	 * savaData or a later step overwrites them.
	 */
	public static synchronized ZGServiceProcessing instance(Context ac) {
		if (NFCanager == null) {
			NFCanager = new ZGServiceProcessing();
		}
		activity = ac;
		return NFCanager;
	}

	// 保存各项数据
	public void savaData(Context ac, String auxiliarySecurityDomainAID,
			String serviceAID, String appletAID, String CityCode,
			String userID, String account, String token, String rqstType,
			String serviceId, ServiceCallBack serviceCallBack) {
		activity = ac;
		this.auxiliarySecurityDomainAID = auxiliarySecurityDomainAID;
		this.serviceAID = serviceAID;
		this.appletAID = appletAID;
		cityCode = CityCode;
		this.userID = userID;
		this.account = account;
		this.token = token;
		this.serviceId = serviceId;
		this.serviceCallBack = serviceCallBack;
		// When no applet AID is given, a fixed default is stored. Later steps read the field, so
		// they see the default rather than the empty argument.
		if (StringUtils.isEmpty(appletAID)) {
			this.appletAID = "A0000006280016040000000001CA0000";
		}
	}

	/**
	 * 开通服务
	 * 
	 * @param ac
	 * @param downCAPPlugUrl
	 * @param auxiliarySecurityDomainAID
	 * @param serviceAID
	 * @param appletAID
	 * @param CityCode
	 * @param userID
	 * @param account
	 * @param token
	 * @param rqstType
	 * @param serviceId
	 * @param serviceCallBack
	 */
	public void openService(Context ac, final String downCAPPlugUrl,
			final String auxiliarySecurityDomainAID, final String serviceAID,
			final String appletAID, String CityCode, String userID,
			String account, String token, String rqstType,
			String serviceId, final ServiceCallBack serviceCallBack) {

		// Everything is stored first because each later step reads fields rather than these
		// parameters.
		savaData(ac, auxiliarySecurityDomainAID, serviceAID, appletAID,
				CityCode, userID, account, token, rqstType, serviceId,
				serviceCallBack);
		// A non-empty card reply means the page is already on the card, and the flow continues
		// with the personalization check. Otherwise the page is downloaded and this flow reports
		// the download outcome instead of continuing.
		checkHasCapPageTask(serviceAID, serviceId,
				new CheckServiceExistCallBack() {
					@Override
					public void exist(boolean complete) {
						if (complete) {
							checkService(serviceId);
						} else {
							// Passes the field, not the parameter, so the default AID from
							// savaData is used when none was given.
							downCapPage(serviceAID, ZGServiceProcessing.this.appletAID, downCAPPlugUrl);
						}
					}
				});
	}

	public void checkService(String ServiceId) {
		checkServiceInit(serviceAID, ServiceId,
				new CheckServicePersonalCallBack() {
					@Override
					public void exist(boolean exist) {
						// Personalized cards go straight to reading the card number (progress 50).
						// Unpersonalized ones go through SEID lookup and personalization first
						// (progress 10).
						if (exist) {
							currentProgressing = 50;
							serviceCallBack
									.onProgressing(currentProgressing);
							// 已个人化
							openServiceRequest(activity, true, serviceCallBack);
						} else {
							// 未个人化
							currentProgressing = 10;
							serviceCallBack
									.onProgressing(currentProgressing);
							openServiceRequest(activity, false, serviceCallBack);
						}
					}
				});
	}

	/**
	 * 检查有无页面任务
	 * 
	 * @param aid
	 * @param ServiceId
	 * @param checkServiceExistCallBack
	 */
	public void checkHasCapPageTask(final String aid, String ServiceId,
			final CheckServiceExistCallBack checkServiceExistCallBack) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is held in the static field and closed in onPostExecute via
				// dismissDialog.
				showDialog("检查服务中...");
			}

			@Override
			protected String doInBackground(Void... params) {
				String simNo = "";
				try {
					// Sends one APDU and, only if it returns a non-empty reply, sends a second one
					// whose reply is the result. An IOException leaves the result empty, which
					// counts as no page.
					String apduCommand = SIMCardUtil.getInstance()
							.sendApduCommand(aid, "00A40000023F01");
					if (!apduCommand.equals("")) {
						simNo = SIMCardUtil.getInstance().sendApduCommand(aid,
								"00b0950c08");
					}
				} catch (IOException e) {
				}
				return simNo;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				System.out.println("--result--个人化状态-->" + result);
				dismissDialog();
				// The channel is closed on the UI thread after the background reads and before the
				// callback starts the next step, which sends its own APDUs.
				SIMCardUtil.getInstance().closeChannel();
				boolean flag = true;
				if (result.equals("")) {
					flag = false;
				}
				checkServiceExistCallBack.exist(flag);
			}
		};
		task.execute();
	}

	/**
	 * 检查是否已个人化，卡号为空或 0000000000000000 时为未个人化
	 * 
	 * @param aid
	 * @param ServiceId
	 * @param checkServicePersonalCallBack
	 */
	public void checkServiceInit(final String aid, String ServiceId,
			final CheckServicePersonalCallBack checkServicePersonalCallBack) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				// Starts as FAIL so that any exception during the reads reports the card as not
				// personalized.
				String simNo = FAIL;
				try {
					String apduCommand = SIMCardUtil.getInstance()
							.sendApduCommand(aid, "00A40000023F01");
					if (!apduCommand.equals("")) {
						simNo = SIMCardUtil.getInstance().sendApduCommand(aid,
								"00b0950c08");
					} else {
						simNo = "";
					}
					// Example: an empty reply or a reply of sixteen zeros gives FAIL and so
					// exist(false). Any other reply gives SCC and exist(true).
					if (simNo.equals("") || simNo.equals("0000000000000000")) {
						simNo = FAIL;
					} else {
						simNo = SCC;
					}
				} catch (Exception e) {
				}
				return simNo;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				SIMCardUtil.getInstance().closeChannel();
				boolean flag = true;
				if (result == null || result.equals(FAIL)) {
					flag = false;
				}
				checkServicePersonalCallBack.exist(flag);
			}
		};
		task.execute();
	}

	/**
	 * 开通服务申请
	 * 
	 * @param mActivity
	 * @param isPersonal
	 * @param callBack
	 */
	public void openServiceRequest(Context mActivity,
			final boolean isPersonal, ServiceCallBack callBack) {
		this.serviceCallBack = callBack;
		this.activity = mActivity;

		String imei = PhoneHelper.instance(activity).getIMEI();
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", userID);
		params.put("Account", account);
		params.put("Token", token);
		// RqstType 1 is the application step; openServiceConfirm posts to the same URL with
		// RqstType 2.
		params.put("RqstType", ONE);
		params.put("ServiceId", serviceId);
		params.put("Imei", imei);
		params.put("ThirdChannel", "");
		params.put("DeviceID", "");
		// json字符串参数
		Gson gson = new Gson();
		String json = gson.toJson(params);
		JSONObject JS = null;
		try {
			JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyNetworkHelper.doPostResultJson(activity,
				ServiceUrlConstant.OPEN_SERVICE_REQUEST, JS, "申请开通服务中",
				new PostResponseCallBack() {

					@Override
					public void SuccResponse(String result) {
						OpenServiceRequestResponse response = GsonTools
								.getData(result,
										OpenServiceRequestResponse.class);
						// Both CenterSeq and Random are required. If either is empty, or the reply
						// does not parse, the flow ends with a toast and FAIL.
						if (response != null) {
							if (StringUtils.isEmpty(response.CenterSeq)
									|| StringUtils.isEmpty(response.Random)) {

								ToastUtils.showToast(activity, activity
										.getString(R.string.data_exception),
										Toast.LENGTH_LONG);
								serviceCallBack.result(FAIL, OPEN_SERVICE_FAIL);
							} else {
								CenterSeq = response.CenterSeq;
								Random = response.Random;
								// isPersonal comes from checkService: true skips personalization
								// and reads the card number now.
								if (isPersonal) {
									getSIMNO(userID, account, CenterSeq);
								} else {
									// 个人化
									checkSeid();
								}
							}
						} else {
							ToastUtils.showToast(activity,
									activity.getString(R.string.data_exception),
									Toast.LENGTH_LONG);
							serviceCallBack.result(FAIL, OPEN_SERVICE_FAIL);
						}
					}

					@Override
					public void ErrorResponse(String code, String msgs) {
						ToastUtils.showToast(activity, msgs, Toast.LENGTH_LONG);
						serviceCallBack.result(FAIL, OPEN_SERVICE_FAIL);
					}

					@Override
					public void NetErrorResponse() {
						ToastUtils.showToast(activity, OPEN_SERVICE_FAIL,
								Toast.LENGTH_LONG);
						serviceCallBack.result(FAIL, OPEN_SERVICE_FAIL);
					}

					@Override
					public void LogoutResponse() {
					}
				}, true);
	}

	public void openServiceConfirm(final String UserID, String Account,
			final String simNo, String centerSeq, String imei,
			final String operationReult, final String errorMsg,
			final ServiceCallBack callBack) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserID", UserID);
		params.put("Account", Account);
		params.put("RqstType", TWO);
		params.put("CardNO", simNo);
		params.put("CenterSeq", centerSeq);
		params.put("Imei", imei);
		params.put("OperationReult", operationReult);
		params.put("SessionID", "");
		params.put("ThirdChannel", "");
		// json字符串参数
		Gson gson = new Gson();
		String json = gson.toJson(params);
		JSONObject JS = null;
		try {
			JS = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!operationReult.equals(OPEN_SCC)) {
		}

		VolleyNetworkHelper.doPostResultJson(activity,
				ServiceUrlConstant.OPEN_SERVICE_REQUEST, JS, null,
				new PostResponseCallBack() {

					@Override
					public void SuccResponse(String result) {
						// state becomes 2 for a reported success and 1 for a failure, and is
						// uploaded with the error text. Only a successful server reply triggers
						// this upload.
						int state = 1;
						if (operationReult.equals(OPEN_SCC)) {
							callBack.result(SCC, OPEN_SERVICE_SCC);
							state = 2;
						} else {
							callBack.result(FAIL, errorMsg);
							state = 1;

						}
						// For OPEN_SCC getErrorMsg has no matching case, so the remark is just the
						// prefix with code 0.
						String errorMsg1 = getErrorMsg(operationReult);
						// The upload reads the userID and serviceId fields stored by savaData, not
						// the UserID argument.
						uploadCardOperationState(userID, serviceId, state
								+ "", errorMsg1);
					}

					@Override
					public void ErrorResponse(String code, String msg) {
						// With a success result, a server error shows a toast and
						// reports OPEN_SERVICE_FAIL.
						if (operationReult.equals(OPEN_SCC)) {
							ToastUtils.showToast(activity, msg,
									Toast.LENGTH_LONG);
							callBack.result(FAIL, OPEN_SERVICE_FAIL);
						} else {
							callBack.result(FAIL, errorMsg);
						}
					}

					@Override
					public void NetErrorResponse() {
						ToastUtils.showToast(activity,
								activity.getString(R.string.net_err),
								Toast.LENGTH_LONG);
						if (operationReult.equals(OPEN_SCC)) {
							callBack.result(FAIL, OPEN_SERVICE_FAIL);
						} else {
							callBack.result(FAIL, errorMsg);
						}
					}

					@Override
					public void LogoutResponse() {
					}
				}, true);

	}

	/**
	 * 上传开通服务操作状态及手机信息
	 * 
	 * @param UserID
	 * @param ServiceId
	 * @param state
	 * @param msg
	 */
	private static void uploadCardOperationState(String UserID,
			String ServiceId, String state, String msg) {
		// Builds a one-element list holding a map of user, service and device details, serialized
		// with fastjson into the single form field phoneUseInfos.
		Map<String, String> params = new HashMap<String, String>();
		List<Object> newList = new ArrayList<Object>();
		Map<String, Object> subParams = new HashMap<String, Object>();
		subParams.put("userId", UserID);
		subParams.put("serviceId", ServiceId);
		subParams.put("model", ApplicationController.getInstance()
				.getOsBuild().getModel());
		subParams.put("manufacturer", ApplicationController.getInstance()
				.getOsBuild().getManufacturer());
		subParams.put("sdk", ApplicationController.getInstance()
				.getOsBuild().getSdk());
		subParams.put("release", ApplicationController.getInstance()
				.getOsBuild().getRelease());
		subParams.put("appVersion", ApplicationController.getInstance()
				.getOsBuild().getAppVersion());
		subParams.put("state", state);
		subParams.put("remark", msg);
		subParams.put("createTime", DateUtil.getNowDate());
		newList.add(subParams);
		params.put("phoneUseInfos", new JSONArray(newList).toString());
		// The static activity field supplies the Context here. Every response is ignored, so the
		// upload does not change the result already reported.
		VolleyNetworkHelper.doPostResultString(activity,
				ServiceUrlConstant.UPLOAD_USER_PHONE_INFO, params, null,
				new PostResponseCallBack() {
					@Override
					public void SuccResponse(String res) {

					}

					@Override
					public void ErrorResponse(String code, String msg) {

					}

					@Override
					public void NetErrorResponse() {
					}

					@Override
					public void LogoutResponse() {
					}
				}, true);
	}

	/**
	 * 检查seid
	 */
	private void checkSeid() {
		String seid = SharePreferenceManager.instance().getSeId(activity);
		MyLog.print("seid--->" + seid);
		// A stored SEID is reused. Otherwise ApplicationController.operator picks the source: 0001
		// and 0002 save the ICCID as the SEID, and 0000 fetches the SEID from the card. Any other
		// value starts no further step and reports nothing.
		if (seid != null && !seid.equals("")) {
			servicePersonalization();// 个人化
		} else if (ApplicationController.operator.equals("0002") || ApplicationController.operator.equals("0001")) {
			seid = PhoneHelper.instance(activity).getICCID();
			SharePreferenceManager.instance().saveSeId(activity, seid);
			servicePersonalization();// 个人化
		} else if (ApplicationController.operator.equals("0000")) {
			// 获取手机seid
			getMobileSeid();
		}
	}

	/**
	 * 获取手机seid
	 */
	private void getMobileSeid() {
		// Both AIDs are needed to read the SEID; if either is null or empty, the flow fails with
		// DATA_ERROR.
		if (serviceAID == null || serviceAID.equals("")
				|| appletAID == null || appletAID.equals("")) {
			serviceCallBack
					.result(FAIL, DATA_ERROR + "," + OPEN_SERVICE_FAIL);
		} else {
			// 获取手机SEID
			sfDialog = ProgressDialogUtils.showCustomProgrssDialog(activity,
					"获取信息中...", true);
			GetMobileSeid.instance(activity).getSEID(serviceAID, appletAID,
					new MobileCAPToolCallBack() {
						@Override
						public void result(String code, String msg) {
							if (sfDialog != null && sfDialog.isShowing()) {
								sfDialog.dismiss();
							}
							// SCC proceeds to personalization, and 0001 reports FAIL with a
							// message. Other codes only close the dialog and report nothing.
							if (code.equals(SCC)) {
								// 保存seid
								String SEID = SharePreferenceManager
										.instance().getSeId(activity);
								SharePreferenceManager.instance().saveSeId(
										activity, SEID);
								// seid获取成功，个人化
								servicePersonalization();
							} else if (code.equals("0001")) {
								serviceCallBack
										.result(FAIL,
												"获取移动SEID失败，请从'和包'启动应用");
							}
						}
					});
		}

	}

	/**
	 * 个人化
	 */
	private void servicePersonalization() {
		// Progress is set to 20 here and afterwards driven by the personalization callbacks, which
		// are forwarded unchanged.
		currentProgressing = 20;
		serviceCallBack.onProgressing(currentProgressing);

		// Uses the Random and CenterSeq stored by openServiceRequest, so this must not run before
		// that request succeeds.
		ZGPersonalization.instance(activity).personal(activity,
				auxiliarySecurityDomainAID, serviceAID, appletAID, cityCode,
				userID, account, Random, CenterSeq,
				new PersonalizationCallBack() {
					@Override
					public void result(String code, String msg) {
						MyLog.print("自贡手机一卡通个人化返回--->" + code + "---msg--->"
								+ msg);
						// 个人化操作返回
						personalizationOvre(code, msg);
					}

					@Override
					public void onProgressing(int currentProgress) {
						serviceCallBack.onProgressing(currentProgress);
					}

					@Override
					public void progressFinished(boolean isSuccess) {
						serviceCallBack.progressFinished(isSuccess);
					}
				});
	}

	/**
	 * 个人化操作完成
	 * 
	 * @param code
	 * @param msg
	 */
	private void personalizationOvre(String code, String msg) {
		// The personalization channel is closed first so that getSIMNO can send its own APDUs.
		SIMCardUtil.getInstance().closeChannel();
		if (code.equals(SCC)) {
			getSIMNO(userID, account, CenterSeq);// 获取卡号
		} else {
			String imei = PhoneHelper.instance(activity).getIMEI();
			// Example: code "11" with message m gives errorMsg "m(错误代码:11)". The confirm then
			// sends "11" as the operation result, reports FAIL with that text and uploads
			// getErrorMsg("11").
			String errorMsg = msg + "(错误代码:" + code + ")";
			openServiceConfirm(userID, account, "", CenterSeq, imei, code,
					errorMsg, serviceCallBack);
		}
	}

	/**
	 * 获取错误类型
	 * 
	 * @param code
	 * @return
	 */
	private String getErrorMsg(String code) {
		// Codes 2 to 12 append a fixed description. Any other code leaves only the prefix, for
		// example "错误码:0;错误信息:".
		String msg = "错误码:" + code + ";错误信息:";
		if (code.equals("2")) {
			msg += "获取移动SEID失败";
		} else if (code.equals("3")) {
			msg += "更新主控秘钥初始化卡片失败";
		} else if (code.equals("4")) {
			msg += "获取主控秘钥MAC失败";
		} else if (code.equals("5")) {
			msg += "服务器返回的主控秘钥写卡MAC有误，不能用于写卡（有数据为空、或其他异常数据）";
		} else if (code.equals("6")) {
			msg += "主控秘钥MAC写卡失败";
		} else if (code.equals("7")) {
			msg += "更新 ：维护密钥更新或充值密钥更新或消费密钥更新或PIN重装密钥更新或PIN解锁密钥更新或TAC密钥更新，初始化卡片失败";
		} else if (code.equals("8")) {
			msg += "更新 公共信息文件或个人信息文件 ，初始化卡片失败";
		} else if (code.equals("9")) {
			msg += "获取其他写卡秘钥或公共信息文件或个人信息文件MAC失败";
		} else if (code.equals("10")) {
			msg += "服务器返回 其他秘钥或公共信息文件或个人信息文件写卡mac有误，不能用于写卡（有数据为空、或其他异常数据）";
		} else if (code.equals("11")) {
			msg += "更新 其他秘钥或更新公共信息文件或更新个人信息文件，写卡失败";
		} else if (code.equals("12")) {
			msg += "获取移动SEID失败，请从'和包'启动应用";
		}
		return msg;
	}

	/**
	 * 获取卡号
	 * 
	 * @param userID
	 * @param account
	 * @param CenterSeq
	 */
	public void getSIMNO(final String userID, final String account,
			final String CenterSeq) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				// If the select returns nothing, the card number stays "". An I/O error returns
				// null, and the flow then reports failure without sending the confirm.
				String simNo = "";
				try {
					String apduCommand = SIMCardUtil.getInstance()
							.sendApduCommand(serviceAID, "00A40000023F01");
					if (!apduCommand.equals("")) {
						simNo = SIMCardUtil.getInstance().sendApduCommand(
								serviceAID, "00b0950c08");
					}
				} catch (IOException e) {
					return null;
				}
				return simNo;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// null means the card read threw an I/O error; no confirm is sent.
				if (result == null) {
					serviceCallBack.result(FAIL, OPEN_SERVICE_FAIL);
					return;
				}
				String imei = PhoneHelper.instance(activity).getIMEI();
				System.out.println("卡号--->" + result);
				// Any non-null result, including an empty card number, is confirmed as success
				// with OPEN_SCC.
				openServiceConfirm(userID, account, result, CenterSeq, imei,
						OPEN_SCC, OPEN_SERVICE_SCC, serviceCallBack);
			}
		};
		task.execute();
	}

	/**
	 * 下载页面
	 * 
	 * @param appAID
	 * @param appletAID
	 * @param downCAPPlugUrl
	 */
	private void downCapPage(String appAID, String appletAID,
			String downCAPPlugUrl) {
		// The operator code read here is also stored in ApplicationController.operator, which
		// checkSeid later uses to choose the SEID source.
		String imsi = PhoneHelper.instance(activity).getOperatorInformation();
		ApplicationController.operator = imsi;
		if (imsi.equals("0000")) {
			MobileCAPTool.instance(activity).downMobileCap(appAID, appletAID,
					new MobileCAPToolCallBack() {
						@Override
						public void result(String code, String msg) {
							// 手机钥匙页面下载成功
							if (code.equals(SCC)) {
								serviceCallBack.result(DOWN_CAP_SCC, msg);
							} else {
								// Codes other than SCC are passed to the caller unchanged.
								serviceCallBack.result(code, msg);
							}
						}
					});
		} else if (imsi.equals("0002")) {
			try {
				// Loads the download activity by class name and starts it for REQUEST_CODE with
				// the download URL as an extra. The cast needs activity to be an Activity. Any
				// failure here, including the cast, only shows a toast and reports nothing.
				Class s = Class
						.forName("com.pelberex.onekiss.activity.DownTelecomCapActivity");
				Intent intent = new Intent(activity, s);
				intent.putExtra(DOWN_CAP_PLUG_URL, downCAPPlugUrl);
				((Activity) activity).startActivityForResult(intent,
						REQUEST_CODE);
			} catch (Exception e) {
				ToastUtils.showToast(activity, "启动应用下载组件失败",
						Toast.LENGTH_LONG);
				System.out.println("e--->" + e.getMessage());
			}
		} else if (imsi.equals("0001")) {
			// 联通暂不开放
			showNoticeDialog(FAIL, NOTICE);
		} else {
			showNoticeDialog(FAIL, UNKNOW_SIM_STATE);
		}
	}

	/**
	 * 提示dialog
	 * 
	 * @param msg
	 */
	private void showNoticeDialog(final String code, final String msg) {
		// The flow result, FAIL with the same message, is reported only when the confirm button is
		// pressed.
		MyDialog.showMsgDialog(activity, null, msg, false, false,
				new DialogBtnCallBack() {
					@Override
					public void confirmCallBack() {
						serviceCallBack.result(FAIL, msg);
					}

					@Override
					public void cancelCallBack() {
					}
				});
	}

	public void closeService() {

	}

	private void showDialog(String msg) {
		// Only one such dialog is tracked at a time: a new call replaces the reference, and
		// dismissDialog clears it after hiding.
		m_customProgrssDialog = ProgressDialogUtils
				.showCustomProgrssDialog(activity, msg, true);
	}

	private void dismissDialog() {
		ProgressDialogUtils.hideCustomProgressDialog(m_customProgrssDialog);
		m_customProgrssDialog = null;
	}
}
