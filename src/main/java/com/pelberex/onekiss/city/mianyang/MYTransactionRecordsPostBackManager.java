/*
 * Uploads card operation states and card transaction records to the server in a chain of steps
 * driven by mHandler messages. upload() first posts stored CardOperationState rows. An RCARD pass
 * then posts stored OperationBean rows of service type 3. uploadTradingInfo then fetches the
 * user's opened services and, for service 65900101, reads up to ten records from the SIM applet on
 * an AsyncTask. A VCARD pass posts the card records that are missing from the local table and, on
 * success, replaces the table with them. unUpLoadRecords and vCardRecords are shared across these
 * steps, and isHasUploaded limits the service fetch to once per upload() call.
 */
package com.pelberex.onekiss.city.mianyang;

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

public class MYTransactionRecordsPostBackManager {

	/**
	 * volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private volatile static MYTransactionRecordsPostBackManager instance = null;
	private Context mContext;
	/**
	 * Reset by upload() and set by uploadTradingInfo, so the service fetch runs at most once per
	 * upload() call.
	 */
	private boolean isHasUploaded = false;
	/**
	 * RCARD and VCARD tag the two passes; they travel in Message.arg1 to operateMsgTable and are
	 * passed on to beginUpdate.
	 */
	public static final int RCARD = 0x00000100;
	public static final int VCARD = 0x00000200;
	/**
	 * Card records from the latest SIM read; cleared in getAllETicketRecords and written to the
	 * table by SEND_MSG_SUCC.
	 */
	private List<OperationBean> vCardRecords = new ArrayList<OperationBean>();
	/**
	 * Records to post in the current pass; operateMsgTable rebuilds it, and updateVCardRecard
	 * deletes its contents from the table.
	 */
	private List<OperationBean> unUpLoadRecords = new ArrayList<OperationBean>();
	/**
	 * Counts checkServiceInit callbacks; onPostExecute starts the VCARD pass when it is still the
	 * count that its read began with.
	 */
	private int count = 0;

	private static final int SEND_MSG = 0x01;
	private static final int SEND_MSG_SUCC = 0x02;
	private static final int SEND_MSG_FAIL = 0x03;
	private static final int SEND_MSG_LOGOUT = 0x04;
	private static final int SEND_MSG_TRADINGINFO = 0x05;
	private static final int SEND_MSG_RCARD = 0x06;

	private MYTransactionRecordsPostBackManager(Context context) {
		mContext = context;
	}

	/**
	 * 单例
	 */
	public static MYTransactionRecordsPostBackManager getInstance(Context context) {
		// Only the Context of the first caller is kept; contexts passed on later calls are
		// ignored.
		if (instance == null) {
			synchronized (MYTransactionRecordsPostBackManager.class) {
				if (instance == null) {
					instance = new MYTransactionRecordsPostBackManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Built with no Looper, so it binds to the thread that creates the singleton, and every case
	 * below runs on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_MSG:
				int type = msg.arg1;
				operateMsgTable(type);
				break;

			case SEND_MSG_SUCC:
				// After a successful VCARD post, the whole table is replaced with vCardRecords, so
				// the next VCARD pass compares against what was just sent.
				OperationBeanDao operationBeanDao = new OperationBeanDao(mContext);
				operationBeanDao.deleteAll();
				OperationBeanDao operationBeanDaoAdd = new OperationBeanDao(mContext);
				operationBeanDaoAdd.addAllSystemMsgs(vCardRecords);
				break;

			// SEND_MSG_LOGOUT is the 60-second retry that uploadTradingInfo schedules while no
			// user id or token is stored.
			case SEND_MSG_LOGOUT:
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

	public void upload() {
		// Clearing the flag lets this chain reach updateVCardRecard once.
		isHasUploaded = false;
		uploadCardOperationState();
	}

	private void uploadCardOperationState() {
		final List<CardOperationState> cardOperationStates = new CardOperationStateDao(mContext).getAllCardOperationStates();
		// With no stored states, the network call is skipped and the chain goes straight to the
		// RCARD pass.
		if (cardOperationStates != null && cardOperationStates.size() > 0) {
			Map<String, String> params = new HashMap<String, String>();
			List<Object> newList = new ArrayList<Object>();
			for (CardOperationState cardOperationState : cardOperationStates) {
				Map<String, Object> subParams = new HashMap<String, Object>();
				subParams.put("userId", cardOperationState.getUserId());
				subParams.put("serviceId", cardOperationState.getServiceId());
				subParams.put("model", cardOperationState.getModel());
				subParams.put("manufacturer", cardOperationState.getManufacturer());
				subParams.put("sdk", cardOperationState.getSdk());
				subParams.put("release", cardOperationState.getRelease());
				subParams.put("appVersion", cardOperationState.getAppVersion());
				subParams.put("state", cardOperationState.getState() + "");
				subParams.put("remark", cardOperationState.getRemark());
				subParams.put("createTime", cardOperationState.getCreateTime());
				newList.add(subParams);
			}
			// All rows go as one JSON array string under phoneUseInfos.
			params.put("phoneUseInfos", new JSONArray(newList).toString());
			VolleyNetworkHelper.doPostResultString(mContext, ServiceUrlConstant.UPLOAD_USER_PHONE_INFO, params, null, new VolleyNetworkHelper.PostResponseCallBack() {

				@Override
				public void SuccResponse(String res) {
					CardOperationStateDao cardOperationStateDao = new CardOperationStateDao(mContext);
					// Deletes the rows that were read and sent, then starts the RCARD pass.
					cardOperationStateDao.deleteCardOperationStates(cardOperationStates);
					Message message = new Message();
					message.what = SEND_MSG;
					message.arg1 = RCARD;
					mHandler.sendMessage(message);
				}

				@Override
				public void NetErrorResponse() {
				}

				@Override
				public void ErrorResponse(String code, String msg) {
					// A server error still moves on to the RCARD pass, and the states stay stored
					// for the next upload().
					Message message = new Message();
					message.what = SEND_MSG;
					message.arg1 = RCARD;
					mHandler.sendMessage(message);
				}

				@Override
				public void LogoutResponse() {
				}
			}, true);
		} else {
			Message message = new Message();
			message.what = SEND_MSG;
			message.arg1 = RCARD;
			mHandler.sendMessage(message);
		}
	}

	public void uploadTradingInfo() {
		final String userid = SharePreferenceManager.instance().getUserId(mContext);
		final String token = SharePreferenceManager.instance().getToken(mContext);
		if (StringUtils.isEmptyNull(token) || StringUtils.isEmptyNull(userid)) {
			// Rechecks every 60 s through SEND_MSG_LOGOUT until both a user id and a token are
			// stored.
			mHandler.sendEmptyMessageDelayed(SEND_MSG_LOGOUT, 60 * 1000);
		} else {
			// A second call within the same upload() does nothing, which is how the chain ends
			// after a VCARD pass with nothing to post.
			if (!isHasUploaded) {
				isHasUploaded = true;
				updateVCardRecard(userid, token);
			}
		}
	}

	private void updateVCardRecard(String userid, String token) {
		// Removes the rows posted by the RCARD pass from the table; the list is empty when that
		// pass found none.
		new OperationBeanDao(mContext).deleteOperationMsgs(unUpLoadRecords);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userid);
		params.put("token", token);
		params.put("serviceType", "");
		VolleyNetworkHelper.doPostResultString(mContext, ServiceUrlConstant.USER_SERVICE_URL, params, null, new VolleyNetworkHelper.PostResponseCallBack() {

			@Override
			public void SuccResponse(String result) {
				List<UserOpenServiceBean> userList = JSON.parseArray(result, UserOpenServiceBean.class);
				// A null or empty service list ends the chain.
				if (userList != null && userList.size() > 0) {
					getAllETicketRecords(userList);
				}
			}

			@Override
			public void NetErrorResponse() {
			}

			@Override
			public void ErrorResponse(String code, String msg) {
			}

			@Override
			public void LogoutResponse() {
			}
		}, true);
	}

	private void operateMsgTable(int operateType) {
		OperationBeanDao operationBeanDao = new OperationBeanDao(mContext);
		List<OperationBean> systemMsgs = operationBeanDao.getAllOperationMsgs();
		// removeAll with the list itself empties it, so each pass starts fresh.
		unUpLoadRecords.removeAll(unUpLoadRecords);
		if (systemMsgs != null && systemMsgs.size() > 0) {
			// The RCARD pass takes the table rows whose service type is 3.
			if (operateType == RCARD) {
				for (OperationBean operationBean : systemMsgs) {
					if (operationBean.getServiceType() == 3) {
						unUpLoadRecords.add(operationBean);
					}
				}
			}
			else {
				// The VCARD pass keeps the card records for which indexOf, using
				// OperationBean.equals, finds no match in the table; for example, 4 card records
				// with 3 already stored leaves 1 to post.
				if (vCardRecords != null && vCardRecords.size() > 0) {
					for (OperationBean operationBean : vCardRecords) {
						int posi = systemMsgs.indexOf(operationBean);
						if (posi < 0) {
							unUpLoadRecords.add(operationBean);
						}
					}
				}
			}
		} else {
			// When the table is empty, VCARD posts every card record, and RCARD has nothing to
			// post.
			if (operateType == VCARD) {
				unUpLoadRecords.addAll(vCardRecords);
			}
		}
		// 过滤未上传到服务器的数据
		if (unUpLoadRecords != null && unUpLoadRecords.size() > 0) {
			beginUpdate(operateType);
		} else {
			// With nothing to post, RCARD moves on to the service fetch, and after VCARD the
			// isHasUploaded guard ends the chain.
			uploadTradingInfo();
		}
	}

	private void getAllETicketRecords(List<UserOpenServiceBean> list) {
		// Resets the callback counter and the card list before this fetch.
		count = 0;
		vCardRecords.clear();
		final int size = list.size();
		for (int i = 0; i < size; i++) {
			final UserOpenServiceBean userOpenServiceBean = list.get(i);
			// Only the first service with this id is checked, because of the break below.
			if (String.valueOf(userOpenServiceBean.getSERVICE_ID()).equals("65900101")) {
				ZGServiceProcessing.instance(mContext).checkServiceInit(userOpenServiceBean.getCARD_AID(),
						userOpenServiceBean.getSERVICE_ID() + "", new CheckServicePersonalCallBack() {
							@Override
							public void exist(boolean complete) {
								// Counted before the complete check, so a service that is not
								// initialised still counts.
								count++;
								if (complete) {
									// Passes the counter value as it stands after this increment;
									// onPostExecute compares it with the live count.
									getAllTransactionRecords(userOpenServiceBean, count);
								}
							}
						});
				break;
			}
		}
	}

	// 获取所有交易记录信息
	private ArrayList<OperationBean> getData(UserOpenServiceBean userOpenServiceBean) throws IOException {
		ArrayList<OperationBean> list = new ArrayList<OperationBean>();
		ArrayList<String> commands = new ArrayList<String>();
		String serviceId = userOpenServiceBean.getSERVICE_ID() + "";
		commands.add("00b2014C17");
		commands.add("00b2024C17");
		commands.add("00b2034C17");
		commands.add("00b2044C17");
		commands.add("00b2054C17");
		commands.add("00b2064C17");
		commands.add("00b2074C17");
		commands.add("00b2084C17");
		commands.add("00b2094C17");
		commands.add("00b20A4C17");
		// Sends the ten commands in order and stops at an empty reply or an all-zero time field,
		// so at most ten records are returned.
		for (int i = 0; i < commands.size(); i++) {
			String result = SIMCardUtil.getInstance().sendApduCommand(userOpenServiceBean.getCARD_AID(), commands.get(i));
			if (result.equals("")) {
				break;
			}
			// Reply layout: 0–4 trans number, 10–18 amount, 18–20 type, 20–32 terminal, 32–46
			// time. A reply shorter than 46 characters throws, and doInBackground turns that into
			// a null result.
			String timesStr = result.substring(32, 46);
			String jine = result.substring(10, 18);
			if (timesStr.equals("00000000000000")) {
				break;
			}
			jine = StringEncode.hex16To10String(jine);
			OperationBean operationBean = new OperationBean();
			operationBean.setCreateTime(timesStr);
			operationBean.setMoney(Integer.parseInt(jine));
			String type = result.substring(18, 20);
			// Type 02 maps to 1, 06 to 3 and 09 to 2; any other code leaves opertionType unset.
			if (type.equals("02")) {
				operationBean.setOpertionType(1);
			} else if (type.equals("06")) {
				operationBean.setOpertionType(3);
			} else if (type.equals("09")) {
				operationBean.setOpertionType(2);
			}
			String transNumber = result.substring(0, 4);
			String terminalNumber = result.substring(20, 32);
			operationBean.setTransNumber(transNumber);
			operationBean.setTerminalNumber(terminalNumber);
			operationBean.setHwType(userOpenServiceBean.getOPEN_TYPE());
			operationBean.setServiceId(userOpenServiceBean.getSERVICE_ID());
			operationBean.setServiceType(userOpenServiceBean.getSERVICE_TYPE());
			operationBean.setUserId(SharePreferenceManager.instance().getUserId(mContext));

			operationBean.setAccId(SharePreferenceManager.instance().getAccount(mContext));
			list.add(operationBean);
		}
		// Reached only when the loop exits normally; onPostExecute closes the channel again, which
		// covers the exception path.
		SIMCardUtil.getInstance().closeChannel();
		return list;
	}

	public void beginUpdate(final int operaType) {
		Map<String, String> params = new HashMap<String, String>();
		List<Object> newList = new ArrayList<Object>();
		for (OperationBean operationBean : unUpLoadRecords) {
			Map<String, Object> subParams = new HashMap<String, Object>();
			subParams.put("userId", operationBean.getUserId());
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
		// All records go as one JSON array string under userOperationS.
		params.put("userOperationS", new JSONArray(newList).toString());
		System.out.println("消费记录回传开始--------------------");
		VolleyNetworkHelper.doPostResultString(mContext, ServiceUrlConstant.USER_OPERATION, params, null, new VolleyNetworkHelper.PostResponseCallBack() {

			@Override
			public void SuccResponse(String result) {
				// On RCARD success the chain goes on to uploadTradingInfo; on VCARD success the
				// table is rewritten. Error callbacks end the chain and leave the table unchanged.
				if (operaType == RCARD) {
					MYTransactionRecordsPostBackManager.this.mHandler.sendEmptyMessage(SEND_MSG_TRADINGINFO);
				} else {
					mHandler.sendEmptyMessage(SEND_MSG_SUCC);
				}
			}

			@Override
			public void NetErrorResponse() {
			}

			@Override
			public void ErrorResponse(String code, String msg) {
			}

			@Override
			public void LogoutResponse() {
			}
		}, true);
	}

	public void getAllTransactionRecords(final UserOpenServiceBean userOpenServiceBean, final int size) {
		AsyncTask<Void, Void, ArrayList<OperationBean>> task = new AsyncTask<Void, Void, ArrayList<OperationBean>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ArrayList<OperationBean> doInBackground(Void... params) {
				ArrayList<OperationBean> sList = null;
				try {
					// Any exception yields null, so no records are added, though the VCARD pass
					// can still be triggered.
					sList = getData(userOpenServiceBean);
				} catch (Exception e) {
				}
				return sList;
			}

			@Override
			protected void onPostExecute(ArrayList<OperationBean> sList) {
				super.onPostExecute(sList);
				// Runs even when getData threw before its own closeChannel.
				SIMCardUtil.getInstance().closeChannel();
				if (sList != null && sList.size() > 0) {
					vCardRecords.addAll(sList);
				}
				// The VCARD pass starts when count is still the one this read began with.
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
