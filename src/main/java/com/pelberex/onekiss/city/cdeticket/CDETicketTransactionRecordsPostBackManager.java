/*
 * Uploads stored phone and card-operation state, then card transaction records, to the server in a
 * fixed chain of steps. upload() posts the saved CardOperationState rows, then mHandler runs
 * operateMsgTable(RCARD), which sends stored service-type-3 records through beginUpdate. Next,
 * uploadTradingInfo queries the user's services and, for service 65100301, reads records from the
 * SIM applet on a background task. operateMsgTable(VCARD) then uploads the card records not
 * already stored and, on success, replaces the stored records with them. Every step passes control
 * through mHandler, and the steps share the two record lists and the count and isHasUploaded
 * fields.
 */
package com.pelberex.onekiss.city.cdeticket;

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
 * 交易记录回传
 */
public class CDETicketTransactionRecordsPostBackManager {

	/**
	 * Context from the first getInstance call; later calls with a different context do not replace
	 * it.
	 */
	private Context mContext;

	public static final int RCARD = 0x100;
	public static final int VCARD = 0x200;

	/**
	 * Reset by upload() and set by uploadTradingInfo, so the service query runs at most once per
	 * upload() call, even though uploadTradingInfo can be reached from several handler messages.
	 */
	private boolean isHasUploaded = false;

	private static final int SEND_MSG = 1;
	private static final int SEND_MSG_SUCC = 2;
	private static final int SEND_MSG_FAIL = 3;
	private static final int SEND_MSG_LOGOUT = 4;
	private static final int SEND_MSG_TRADINGINFO = 5;
	private static final int SEND_MSG_RCARD = 6;

	/**
	 * Records read from the SIM card in the current pass; cleared in getAllETicketRecords and
	 * written to the database after a successful VCARD upload.
	 */
	private List<OperationBean> vCardRecords = new ArrayList<OperationBean>();
	/**
	 * Records chosen by operateMsgTable for the next beginUpdate; it is refilled on each
	 * operateMsgTable call and then removed from the database in updateVCardRecard.
	 */
	private List<OperationBean> unUpLoadRecords = new ArrayList<OperationBean>();

	private static volatile CDETicketTransactionRecordsPostBackManager instance = null;

	private CDETicketTransactionRecordsPostBackManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Double-checked locking on the volatile instance, so only one manager, and therefore only one
	 * mHandler, exists per process.
	 */
	public static CDETicketTransactionRecordsPostBackManager getInstance(
			Context context) {
		if (instance == null) {
			synchronized (CDETicketTransactionRecordsPostBackManager.class) {
				if (instance == null) {
					instance = new CDETicketTransactionRecordsPostBackManager(
							context);
				}
			}
		}
		return instance;
	}

	/**
	 * Entry point for a new pass; clearing the flag first lets this pass reach the service query
	 * again.
	 */
	public void upload() {
		isHasUploaded = false;
		uploadCardOperationState();

	}

	/**
	 * Counts checkServiceInit callbacks; onPostExecute posts the VCARD pass when it is still the
	 * count that its read began with.
	 */
	private int count = 0;

	/**
	 * Created with no Looper argument, so handleMessage runs on the Looper of the thread that
	 * first built the singleton; network callbacks hop back to that thread through it.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_MSG:
				operateMsgTable(msg.arg1);
				break;

			// Replaces the whole stored operation table with the card records just uploaded, so
			// the next VCARD pass only sends records not already in that table.
			case SEND_MSG_SUCC:
				new OperationBeanDao(mContext).deleteAll();
				new OperationBeanDao(mContext)
						.addAllSystemMsgs(vCardRecords);
				break;
			case SEND_MSG_FAIL:
				break;
			// Posted with a one-minute delay when no user id or token is stored; it retries the
			// same check.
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

	/**
	 * Builds one map per stored state row and posts them as a JSON array. Success and server error
	 * both continue with the RCARD step; a network error or logout response ends the chain for
	 * this pass.
	 */
	private void uploadCardOperationState() {

		final List<CardOperationState> cardOperationStates = new CardOperationStateDao(mContext).getAllCardOperationStates();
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
				subParams.put("state", cardOperationState.getState()+"");
				subParams.put("remark", cardOperationState.getRemark());
				subParams.put("createTime", cardOperationState.getCreateTime());
				newList.add(subParams);
			}
			params.put("phoneUseInfos", new JSONArray(newList).toString());
			VolleyNetworkHelper.doPostResultString(mContext, ServiceUrlConstant.UPLOAD_USER_PHONE_INFO, params, null, new VolleyNetworkHelper.PostResponseCallBack() {
				@Override
				public void SuccResponse(String res) {
					// Only the rows that were sent are deleted, so rows added during the request
					// stay for the next pass.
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

				@Override
				public void NetErrorResponse() {

				}

				@Override
				public void LogoutResponse() {

				}
			}, true);

		} else {
			// With no stored state the request is skipped, but the chain still moves on to the
			// RCARD step.
			Message message = new Message();
			message.what = SEND_MSG;
			message.arg1 = RCARD;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * 上传园区通交易数据，未登录时一分钟后重试
	 */
	public void uploadTradingInfo() {

		String userid = SharePreferenceManager.instance().getUserId(mContext);
		String token = SharePreferenceManager.instance().getToken(mContext);

		// An empty or null token or user id means nobody is logged in; the retry loops every
		// minute until both are present.
		if (StringUtils.isEmptyNull(token) || StringUtils.isEmptyNull(userid)) {
			mHandler.sendEmptyMessageDelayed(SEND_MSG_LOGOUT, 60000);

		} else {
			if (isHasUploaded == false) {
				isHasUploaded = true;
				updateVCardRecard(userid, token);

			}
		}
	}

	/**
	 * 更新园区通交易记录消息
	 * 
	 * @param userid
	 * @param token
	 */
	private void updateVCardRecard(String userid, String token) {
		// Removes the records just picked by operateMsgTable from the database before the service
		// query starts.
		new OperationBeanDao(mContext)
				.deleteOperationMsgs(unUpLoadRecords);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userid);
		params.put("token", token);
		params.put("serviceType", "");

		VolleyNetworkHelper.doPostResultString(mContext, ServiceUrlConstant.USER_SERVICE_URL, params, null, new VolleyNetworkHelper.PostResponseCallBack() {
			@Override
			public void SuccResponse(String res) {
				// Only a non-empty parsed list continues to the card read; an empty list or an
				// error response ends the pass.
				List<UserOpenServiceBean> userOpenServiceBeans = JSON.parseArray(res, UserOpenServiceBean.class);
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
	 * 处理消息数据
	 */
	private void operateMsgTable(int operateType) {
		// Picks the records to upload. With RCARD it takes stored records of service type 3. With
		// VCARD it takes the card records missing from the stored table, or all card records when
		// the table is empty.
		List<OperationBean> list = new OperationBeanDao(
				mContext).getAllOperationMsgs();
		// removeAll on itself empties the list, so results from an earlier call never carry over.
		unUpLoadRecords.removeAll(unUpLoadRecords);
		if (list != null && list.size() > 0) {
			if (operateType == RCARD) {
				for (OperationBean operationBean : list) {
					if (operationBean.getServiceType() == 3) {
						unUpLoadRecords.add(operationBean);
					}
				}
			} else {
				if (vCardRecords != null && vCardRecords.size() > 0) {
					int index;
					for (OperationBean operationBean : vCardRecords) {
						// indexOf compares with OperationBean.equals, so whether a card record
						// counts as already stored depends on that method.
						index = list.indexOf(operationBean);
						if (index < 0) {
							unUpLoadRecords.add(operationBean);
						}
					}
				}
			}

		} else {
			if (operateType == VCARD) {
				unUpLoadRecords.addAll(vCardRecords);
			}
		}

		// With nothing to send, the RCARD step moves straight on to the service query. In a VCARD
		// pass the isHasUploaded flag is already set, so the call ends there.
		if (unUpLoadRecords == null || unUpLoadRecords.size() <= 0) {
			uploadTradingInfo();
		} else {
			beginUpdate(operateType);
		}
	}

	/**
	 * Handles only the first service whose id is 65100301, because of the break. The count is
	 * reset before checkServiceInit starts, so each callback increments it from zero.
	 */
	private void getAllETicketRecords(List<UserOpenServiceBean> userList){
		count = 0;
		vCardRecords.clear();
		final int size = userList.size();
		for(int i=0;i< size;i++){
			final UserOpenServiceBean userOpenServiceBean = userList.get(i);
			if((userOpenServiceBean.getSERVICE_ID()+"").equals("65100301")){
				ZGServiceProcessing.instance(mContext).checkServiceInit(userOpenServiceBean.getCARD_AID(), userOpenServiceBean.getSERVICE_ID()+"", new CheckServicePersonalCallBack(){
					@Override
					public void exist(boolean complete) {
						count++;
						if(complete){
							// The callback's count value is passed as the expected size.
							// onPostExecute compares against it to skip the VCARD step when
							// another callback arrived in the meantime.
							getAllTransactionRecords(userOpenServiceBean, count);
						}
					}
					
				});
				break;
			}
		}
		
	}
	
	/**
	 * Sends ten fixed command strings in order to the card AID and parses each reply at fixed
	 * character offsets. Reading stops at the first empty reply or at a record whose time field is
	 * all zeros. A reply shorter than 46 characters throws in substring, and the caller catches
	 * that.
	 */
	private ArrayList<OperationBean> getData(UserOpenServiceBean openServiceBean)
			throws IOException {
		ArrayList<OperationBean> eETicketRecords = new ArrayList<OperationBean>();
		ArrayList<String> apduList = new ArrayList<String>();
		String serviceId = openServiceBean.getSERVICE_ID() + "";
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

		for (int i = 0; i < apduList.size(); i++) {
			String history = SIMCardUtil.getInstance().sendApduCommand(openServiceBean.getCARD_AID(), apduList.get(i));
			if (history.equals("")) {
				break;
			}
			String time = history.substring(32, 46);

			// The 8 characters at offsets 10–17 go through StringEncode.hex16To10String and then
			// Integer.parseInt to become the money value.
			String jine = history.substring(10, 18);

			if (time.equals("00000000000000")) {
				break;
			} else {
				jine = StringEncode.hex16To10String(jine);

				OperationBean ticket = new OperationBean();
				ticket.setCreateTime(time);
				ticket.setMoney(Integer.parseInt(jine));
				// The two characters at offset 18 map as follows: 02 to type 1, 06 to type 3, and
				// 09 to type 2. Any other code leaves the operation type at the bean's default.
				String state = history.substring(18, 20);
				if (state.equals("02")) {
					ticket.setOpertionType(1);
				} else if (state.equals("06")) {
					ticket.setOpertionType(3);
				} else if (state.equals("09")) {
					ticket.setOpertionType(2);
				}
				
				String transNumber = history.substring(0,4);
				String terminalNumber = history.substring(20,32);
				ticket.setTransNumber(transNumber);
				ticket.setTerminalNumber(terminalNumber);
				ticket.setHwType(openServiceBean.getOPEN_TYPE());
				ticket.setServiceId(openServiceBean.getSERVICE_ID());
				ticket.setServiceType(openServiceBean.getSERVICE_TYPE());
				ticket.setUserId(SharePreferenceManager.instance().getUserId(mContext));
				ticket.setAccId(SharePreferenceManager.instance().getAccount(mContext));
				eETicketRecords.add(ticket);

			}
		}
		// The channel is closed after the loop ends. onPostExecute closes it again, so the channel
		// is also closed when getData throws.
		SIMCardUtil.getInstance().closeChannel();
		return eETicketRecords;
	}

	/**
	 * Serialises unUpLoadRecords under the userOperationS key. Success continues the chain
	 * according to operaType; the other responses end the pass without changing stored data.
	 */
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
		params.put("userOperationS", new JSONArray(newList).toString());
		System.out.println("消费记录回传开始--------------------");

		VolleyNetworkHelper.doPostResultString(mContext, ServiceUrlConstant.USER_OPERATION, params, null, new VolleyNetworkHelper.PostResponseCallBack() {
			@Override
			public void SuccResponse(String result) {
				// For RCARD, success moves on to the service query. For VCARD, success replaces
				// the stored table with vCardRecords.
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
	 * Reads the card off the main thread, because the command exchange blocks, then merges the
	 * result and decides on the VCARD step in onPostExecute.
	 */
	public void getAllTransactionRecords(final UserOpenServiceBean openServiceBean,final int size) {
		AsyncTask<Void, Void, ArrayList<OperationBean>> task = new AsyncTask<Void, Void, ArrayList<OperationBean>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected ArrayList<OperationBean> doInBackground(
					Void... params) {
				ArrayList<OperationBean> list = null;
				// Any exception leaves the list null, so onPostExecute adds nothing but can still
				// post the VCARD step.
				try {
					list = getData(openServiceBean);
				} catch (Exception e) {
				}
				return list;
			}

			protected void onPostExecute(ArrayList<OperationBean> result) {
				super.onPostExecute(result);
				SIMCardUtil.getInstance().closeChannel();
				if(result != null && result.size()> 0){
					vCardRecords.addAll(result);
				}
				
				// If count has moved past this task's snapshot, for example through a later
				// checkServiceInit callback, this task does not post the VCARD step.
				if(count == size){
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
