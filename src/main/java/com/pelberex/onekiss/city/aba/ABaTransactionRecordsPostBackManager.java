/*
 * Uploads stored card operation states and transaction records to the server through a chain of
 * network callbacks and Handler messages. upload() first posts the CardOperationState rows, which
 * starts an RCARD pass that sends stored records of service type 3. uploadTradingInfo then fetches
 * the user's opened services and reads up to ten records from the card of service 68020101 over
 * APDU on an AsyncTask. A VCARD pass follows that sends the card records missing from the
 * OperationBean table, and the table is then replaced by those card records. The singleton's two
 * lists, count and isHasUploaded are shared across these steps, and mHandler carries control
 * between them. Apart from the error reply to the phone-info post, failed or logout responses end
 * the chain without sending a message.
 */
package com.pelberex.onekiss.city.aba;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.common.uitl.StringUtils;
import com.pelberex.onekiss.bean.CardOperationState;
import com.pelberex.onekiss.bean.OperationBean;
import com.pelberex.onekiss.bean.UserOpenServiceBean;
import com.pelberex.onekiss.city.zigong.ZGServiceProcessing;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.dao.CardOperationStateDao;
import com.pelberex.onekiss.dao.OperationBeanDao;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.serviceProcessing.CheckServicePersonalCallBack;
import com.pelberex.onekiss.simCardtools.SIMCardUtil;
import com.pelberex.onekiss.simCardtools.StringEncode;
import com.pelberex.onekiss.util.SharePreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * There is one instance per process, and its state persists between upload() calls, so a new call
 * resets isHasUploaded but reuses both lists.
 */
public class ABaTransactionRecordsPostBackManager {
	private static volatile ABaTransactionRecordsPostBackManager instance = null;
	private Context mContext;
	/**
	 * Set when updateVCardRecard starts in a cycle; while it is true uploadTradingInfo skips the
	 * server request, which is what ends the chain after the VCARD pass, and upload() clears it.
	 */
	private boolean isHasUploaded = false;
	/**
	 * Records read from the card in the current pass: getAllETicketRecords clears it,
	 * onPostExecute fills it, and SEND_MSG_SUCC writes it to the table.
	 */
	private List<OperationBean> vCardRecords = new ArrayList<OperationBean>();
	/**
	 * The batch that beginUpdate posts; operateMsgTable rebuilds it on each call, and
	 * updateVCardRecard deletes its entries from the table.
	 */
	private List<OperationBean> unUpLoadRecords = new ArrayList<OperationBean>();
	private static final int SEND_MSG = 1;
	private static final int SEND_MSG_SUCC = 2;
	private static final int SEND_MSG_FAIL = 3;
	private static final int SEND_MSG_LOGOUT = 4;
	private static final int SEND_MSG_TRADINGINFO = 5;
	private static final int SEND_MSG_RCARD = 6;
	/**
	 * VCARD and RCARD travel in Message.arg1 and choose both which pass operateMsgTable runs and
	 * which message follows a successful post.
	 */
	public static final int VCARD = 0x200;
	public static final int RCARD = 0x100;
	/**
	 * Counts checkServiceInit callbacks since getAllETicketRecords; onPostExecute compares it with
	 * the count that its read began with.
	 */
	private int count = 0;

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that first created the singleton, and each case continues the upload chain.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_MSG:
				operateMsgTable(msg.arg1);
				break;
			case SEND_MSG_SUCC:
				// After a VCARD success the table is emptied and refilled with the card records,
				// so the next VCARD pass sends only card records absent from it.
				new OperationBeanDao(mContext).deleteAll();
				new OperationBeanDao(mContext).addAllSystemMsgs(vCardRecords);
				break;
			case SEND_MSG_LOGOUT:
				// Runs the login check again after the one-minute delay set in uploadTradingInfo.
				uploadTradingInfo();
				break;
			case SEND_MSG_TRADINGINFO:
				uploadTradingInfo();
				break;
			default:
				break;
			}
		}

	};

	private ABaTransactionRecordsPostBackManager(Context context) {
		this.mContext = context;

	}

	/**
	 * Double-checked locking on a volatile field; only the first caller's Context is kept, and
	 * contexts passed later are ignored.
	 */
	public static ABaTransactionRecordsPostBackManager getInstance(Context context) {
		if (instance == null) {
			synchronized (ABaTransactionRecordsPostBackManager.class) {
				if (instance == null) {
					instance = new ABaTransactionRecordsPostBackManager(context);
				}
			}
		}

		return instance;
	}

	/**
	 * 开始上传交易记录<br/>
	 */
	public void upload() {
		// Cleared so this cycle may fetch the services again; without it, a second upload() would
		// stop after the RCARD pass.
		isHasUploaded=false;
		uploadCardOperationState();
	}

	/**
	 * 上传卡的操作状态<br/>
	 */
	private void uploadCardOperationState() {
		// Each row becomes one map in the phoneUseInfos JSON array, and state is sent as a string
		// by appending an empty string.
		List<CardOperationState> cardOperationStates = new CardOperationStateDao(mContext).getAllCardOperationStates();
		if (cardOperationStates!=null && cardOperationStates.size() > 0) {
			Map<String, String> params = new HashMap<String, String>();
			List<Object> newList = new ArrayList<Object>();
			for (CardOperationState cardOperationState : cardOperationStates) {
				Map<String, Object> subParams = new HashMap<String, Object>();
				subParams.put("userId", cardOperationState.getUserId());// 用户id
				subParams.put("serviceId", cardOperationState.getServiceId());// 服务id
				subParams.put("model", cardOperationState.getModel());// 手机型号
				subParams.put("manufacturer", cardOperationState.getManufacturer());// 手机厂家
				subParams.put("sdk", cardOperationState.getSdk());// sdk版本
				subParams.put("release", cardOperationState.getRelease());// 系統版本
				subParams.put("appVersion", cardOperationState.getAppVersion());// app版本
				subParams.put("state", cardOperationState.getState()+"");// 状态
				subParams.put("remark", cardOperationState.getRemark());// 备注
				subParams.put("createTime", cardOperationState.getCreateTime());
				newList.add(subParams);
			}
			params.put("phoneUseInfos", new JSONArray(newList).toString());
			VolleyNetworkHelper.doPostResultString(mContext, ServiceUrlConstant.UPLOAD_USER_PHONE_INFO,
					params, null, new VolleyNetworkHelper.PostResponseCallBack() {

						@Override
						public void SuccResponse(String res) {
							// Rows are deleted only on success, so rows that failed to send are
							// posted again in the next cycle; both success and error replies then
							// start the RCARD pass.
							new CardOperationStateDao(mContext).deleteCardOperationStates(cardOperationStates);
							Message message = new Message();
							message.what = SEND_MSG;
							message.arg1 = RCARD;
							mHandler.sendMessage(message);
						}

						@Override
						public void ErrorResponse(String code, String msg) {
							Message message = new Message();
							message.what = SEND_MSG;
							message.arg1 = RCARD;
							mHandler.sendMessage(message);
						}

						// No message is sent here, so a network failure stops the chain until the
						// next upload().
						@Override
						public void NetErrorResponse() {

						}

						@Override
						public void LogoutResponse() {

						}
					}, true);
		} else {
			// With no rows to send, the RCARD pass starts at once.
			Message message = new Message();
			message.what = SEND_MSG;
			message.arg1 = RCARD;
			mHandler.sendMessage(message);
		}
	};

	public void uploadTradingInfo() {
		String userid = SharePreferenceManager.instance().getUserId(mContext);
		String token = SharePreferenceManager.instance().getToken(mContext);
		// Each delayed SEND_MSG_LOGOUT calls back into this method, so the check repeats every 60
		// 000 ms until both the token and the user id are stored.
		if (StringUtils.isEmptyNull(token) || StringUtils.isEmptyNull(userid)) {
			// 未登录时发送延时消息，1分钟后重试
			mHandler.sendEmptyMessageDelayed(SEND_MSG_LOGOUT, 1 * 60 * 1000);
		} else {
			// Only the first call in a cycle reaches the server; the empty-batch call at the end
			// of the VCARD pass stops here.
			if (!isHasUploaded) {
				isHasUploaded = true;
				updateVCardRecard(userid, token);
			}

		}
	}

	/**
	 * 更新虚拟卡交易记录
	 * 
	 * @param userid
	 * @param token
	 */
	private void updateVCardRecard(final String userid, final String token) {
		// Removes from the table whatever operateMsgTable last gathered; after a successful RCARD
		// post, these are the service-type-3 records that were just sent.
		new OperationBeanDao(mContext).deleteOperationMsgs(unUpLoadRecords);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userid);
		params.put("token", token);
		// serviceType is sent empty, and the reply is parsed as a JSON array of
		// UserOpenServiceBean.
		params.put("serviceType", "");// 0城市服务 1公交服务 2门禁服务 3电子票据 4支付服务
		VolleyNetworkHelper.doPostResultString(mContext, ServiceUrlConstant.USER_SERVICE_URL, params, null,
				new VolleyNetworkHelper.PostResponseCallBack() {

					@Override
					public void SuccResponse(String res) {
						List<UserOpenServiceBean> userOpenServiceBeans = JSON.parseArray(res,
								UserOpenServiceBean.class);
						// A null or empty service list ends the cycle without a VCARD pass.
						if (userOpenServiceBeans != null && userOpenServiceBeans.size() > 0) {
							getAllETicketRecords(userOpenServiceBeans);
						}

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
	 * Builds unUpLoadRecords from the stored table and the pass type. RCARD takes stored records
	 * of service type 3, and VCARD takes card records that List.indexOf (equals) cannot find in
	 * the table. With an empty table, RCARD takes nothing and VCARD takes every card record. For
	 * example, with three card records of which two are already stored, one record is posted.
	 */
	private void operateMsgTable(int operateType) {
		List<OperationBean> list = new OperationBeanDao(mContext).getAllOperationMsgs();
		// Calling removeAll on the list itself empties it before it is rebuilt.
		unUpLoadRecords.removeAll(unUpLoadRecords);
		if (list != null && list.size() > 0) {
			if (operateType == ABaTransactionRecordsPostBackManager.RCARD) {
				for (OperationBean operationBean : list) {
					if (operationBean.getServiceType() == 3) {
						unUpLoadRecords.add(operationBean);
					}
				}
			} else {
				if (vCardRecords != null && vCardRecords.size() > 0) {
					for (OperationBean operationBean : vCardRecords) {
						int index = list.indexOf(operationBean);
						if (index < 0) {
							unUpLoadRecords.add(operationBean);
						}
					}
				}

			}
		} else {
			if (operateType == ABaTransactionRecordsPostBackManager.VCARD) {
				unUpLoadRecords.addAll(vCardRecords);
			}
		}
		// With nothing to send, control goes straight to uploadTradingInfo, and after the VCARD
		// pass that call returns at the isHasUploaded check.
		if (unUpLoadRecords != null && unUpLoadRecords.size() > 0) {
			// 有电子票据数据需要上传
			beginUpdate(operateType);
		} else {
			uploadTradingInfo();
		}
	}

	/**
	 * 获取电子票据全部交易记录
	 * 
	 * @param userList
	 */
	private void getAllETicketRecords(final List<UserOpenServiceBean> userList) {
		// Resets count and vCardRecords so that a new read starts from zero.
		count = 0;
		vCardRecords.clear();
		final int size = userList.size();
		for (int i = 0; i < size; i++) {
			final UserOpenServiceBean userOpenServiceBean = userList.get(i);
			// Because of the break below, only the first service with this id is checked. Each
			// exist callback raises count and, when complete is true, starts a read tagged with
			// the new count.
			if (String.valueOf(userOpenServiceBean.getSERVICE_ID()).equals("68020101")) {
				ZGServiceProcessing.instance(mContext).checkServiceInit(userOpenServiceBean.getCARD_AID(),
						userOpenServiceBean.getSERVICE_ID() + "", new CheckServicePersonalCallBack() {

							@Override
							public void exist(boolean complete) {
								count++;
								if (complete) {
									getAllTransactionRecords(userOpenServiceBean, count);
								}
							}
						});
				break;
			}

		}
	}

	/**
	 * 获取全部交易记录
	 * 
	 * @param userOpenServiceBean
	 */
	private ArrayList<OperationBean> getData(final UserOpenServiceBean userOpenServiceBean) throws IOException {
		// Runs on the AsyncTask worker thread. Each reply is a hex string split at fixed character
		// offsets: 0-4 is transNumber, 10-18 is the amount, 18-20 is the type, 20-32 is
		// terminalNumber and 32-46 is the time.
		ArrayList<OperationBean> eETicketRecords = new ArrayList<OperationBean>();
		ArrayList<String> apduList = new ArrayList<String>();
		String ServiceID = userOpenServiceBean.getSERVICE_ID() + "";
		// The ten commands differ only in the byte after 00b2, which steps from 01 to 0A, one
		// command per record slot.
		apduList.add("00b201C417");
		apduList.add("00b202C417");
		apduList.add("00b203C417");
		apduList.add("00b204C417");
		apduList.add("00b205C417");
		apduList.add("00b206C417");
		apduList.add("00b207C417");
		apduList.add("00b208C417");
		apduList.add("00b209C417");
		apduList.add("00b20AC417");

		/**
		 * 循环读取虚拟卡的十条交易记录
		 */
		for (int i = 0; i < apduList.size(); i++) {
			String itemResult = SIMCardUtil.getInstance().sendApduCommand(userOpenServiceBean.getCARD_AID(),
					apduList.get(i));
			// An empty reply or an all-zero time ends the loop, so only the leading filled slots
			// are kept.
			if (itemResult.equals("")) {
				break;
			}
			// A reply shorter than 46 characters throws here; doInBackground catches the exception
			// and returns null, so any records read before it are dropped.
			String time = itemResult.substring(32, 46);
			String jine = itemResult.substring(10, 18);
			if (time.equals("00000000000000")) {
				break;
			}

			// The eight hex characters pass through hex16To10String and then Integer.parseInt, so
			// the helper must return a string of decimal digits.
			jine = StringEncode.hex16To10String(jine);
			OperationBean ticket = new OperationBean();
			ticket.setCreateTime(time);
			ticket.setMoney(Integer.parseInt((jine)));
			String operationType = itemResult.substring(18, 20);
			// Type codes 02, 06 and 09 map to 1, 3 and 2; any other code leaves the type unset.
			if (operationType.equals("02")) {
				ticket.setOpertionType(1);
			} else if (operationType.equals("06")) {
				ticket.setOpertionType(3);
			} else if (operationType.equals("09")) {
				ticket.setOpertionType(2);
			}

			String transNumber = itemResult.substring(0, 4);

			String terminalNumber = itemResult.substring(20, 32);
			ticket.setTransNumber(transNumber);
			ticket.setTerminalNumber(terminalNumber);

			ticket.setHwType(userOpenServiceBean.getOPEN_TYPE());
			ticket.setServiceId(userOpenServiceBean.getSERVICE_ID());
			ticket.setServiceType(userOpenServiceBean.getSERVICE_TYPE());
			// userId and accId are taken from stored preferences at read time, not from the
			// service bean.
			ticket.setUserId(SharePreferenceManager.instance().getUserId(mContext));
			ticket.setAccId(SharePreferenceManager.instance().getAccount(mContext));
			eETicketRecords.add(ticket);
		}
		SIMCardUtil.getInstance().closeChannel();
		return eETicketRecords;
	}

	/**
	 * 开始更新交易信息
	 * 
	 * @param operaType
	 */
	public void beginUpdate(final int operaType) {
		// Makes one post per pass, with each record becoming a map in the userOperationS JSON
		// array.
		Map<String, String> params = new HashMap<String, String>();
		List<Object> newList = new ArrayList<Object>();
		for (OperationBean operationBean : unUpLoadRecords) {
			Map<String, Object> subParams = new HashMap<String, Object>();
			subParams.put("userId", operationBean.getUserId());// 用户id
			subParams.put("serviceId", operationBean.getServiceId());
			subParams.put("accId", operationBean.getAccId());
			subParams.put("opertionType", operationBean.getOpertionType());
			subParams.put("hwType", operationBean.getHwType());
			subParams.put("money", operationBean.getMoney());
			subParams.put("createTime", operationBean.getCreateTime());
			subParams.put("transNumber", operationBean.getTransNumber());
			subParams.put("terminalNumber", operationBean.getTerminalNumber());
			newList.add(subParams);
		}
		params.put("userOperationS", new JSONArray(newList).toString());
		System.out.println("消费记录回传开始--------------------");
		VolleyNetworkHelper.doPostResultString(mContext, ServiceUrlConstant.USER_OPERATION, params, null,
				new VolleyNetworkHelper.PostResponseCallBack() {

					@Override
					public void SuccResponse(String result) {
						// An RCARD success moves on to fetching the services, and a VCARD success
						// saves the card records. Failures send nothing, so the table stays as it
						// was for the next cycle.
						if (operaType == RCARD) {
							mHandler.sendEmptyMessage(SEND_MSG_TRADINGINFO);
						} else {
							mHandler.sendEmptyMessage(SEND_MSG_SUCC);
						}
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
	 * 获取卡片全部交易记录
	 * 
	 * @param userOpenServiceBean
	 * @param size
	 */
	public void getAllTransactionRecords(final UserOpenServiceBean userOpenServiceBean, final int size) {
		// The card read runs on an AsyncTask so the APDU calls stay off the calling thread; size
		// is the count value at the time this read was started.
		AsyncTask<Void, Void, ArrayList<OperationBean>> task = new AsyncTask<Void, Void, ArrayList<OperationBean>>() {

			protected void onPreExecute() {
				super.onPreExecute();
			};

			@Override
			protected ArrayList<OperationBean> doInBackground(Void... params) {
				// Any exception leaves result null, which onPostExecute treats the same as an
				// empty read.
				ArrayList<OperationBean> result = null;
				try {
					result = getData(userOpenServiceBean);
				} catch (Exception e) {
				}
				return result;
			}

			@Override
			protected void onPostExecute(ArrayList<OperationBean> result) {
				super.onPostExecute(result);
				// Closes the channel again after getData's own close, so it is also closed when
				// getData threw before reaching that point.
				SIMCardUtil.getInstance().closeChannel();
				if (result != null && result.size() > 0) {
					vCardRecords.addAll(result);
				}
				// The VCARD pass starts once every service checked so far (count) has been read.
				if (count == size) {
					Message message = new Message();
					message.what = SEND_MSG;
					message.arg1 = VCARD;
					mHandler.sendMessage(message);
				}
			}
		};
		task.execute();
	}

}
