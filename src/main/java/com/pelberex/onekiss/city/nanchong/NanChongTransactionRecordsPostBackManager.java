/*
 * Uploads stored phone-state rows, then stored operation rows of service type 3, then transaction
 * records read from the SIM card, to the server, chaining each step through mHandler messages.
 * upload() starts the chain. SEND_MSG with arg1 RCARD or VCARD runs operateMsgTable, which fills
 * unUpLoadRecords for beginUpdate. An RCARD success leads to uploadTradingInfo, which fetches the
 * user's services, reads the card in an AsyncTask and comes back with SEND_MSG VCARD.
 * vCardRecords, unUpLoadRecords, count and isHasUploaded are shared across these steps, and a
 * VCARD success rewrites the local operation table with vCardRecords.
 */
package com.pelberex.onekiss.city.nanchong;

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
 * 
 * @Description 获取交易记录，连接服务端
 */
public class NanChongTransactionRecordsPostBackManager {

	/**
	 * Values for msg.what on mHandler; SEND_MSG carries RCARD or VCARD in arg1.
	 */
	private static final int SEND_MSG = 1;
	private static final int SEND_MSG_SUCC = 2;
	private static final int SEND_MSG_FAIL = 3;
	private static final int SEND_MSG_LOGOUT = 4;
	private static final int SEND_MSG_TRADINGINFO = 5;
	private static final int SEND_MSG_RCARD = 6;
	/**
	 * Phase markers passed as arg1 and operaType: RCARD selects stored table rows of service type
	 * 3, VCARD selects records just read from the card.
	 */
	public static final int RCARD = 0x100;
	public static final int VCARD = 0x200;
	private Context mContext;
	/**
	 * Single shared instance, volatile so the double-checked locking in getInstance sees a fully
	 * built object.
	 */
	private static volatile NanChongTransactionRecordsPostBackManager instance = null;
	/**
	 * Set by the first uploadTradingInfo that passes the login check and cleared only by upload(),
	 * so each upload() run fetches services and reads the card at most once.
	 */
	private boolean isHasUploaded = false;
	/**
	 * Card records from the latest read; getAllETicketRecords clears it, onPostExecute appends to
	 * it, and SEND_MSG_SUCC writes it into the local table.
	 */
	private List<OperationBean> vCardRecords = new ArrayList<OperationBean>();
	/**
	 * Batch that beginUpdate sends; rebuilt by operateMsgTable and deleted from the table by
	 * updateVCardRecard.
	 */
	private List<OperationBean> unUpLoadRecords = new ArrayList<>();
	/**
	 * Number of check callbacks since getAllETicketRecords reset it; onPostExecute compares it
	 * with the value its read started with.
	 */
	private int count = 0;
	/**
	 * Created with no Looper argument, so it is tied to the thread that builds the manager and
	 * every step it dispatches runs there, one at a time.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_MSG:
				operateMsgTable(msg.arg1);
				break;
			case SEND_MSG_SUCC:
				// 删除表记录，并且插入到本地表
				new OperationBeanDao(mContext).deleteAll();
				new OperationBeanDao(mContext).addAllSystemMsgs(vCardRecords);
				break;
			case SEND_MSG_TRADINGINFO:
				// 继续上传交易数据信息
				uploadTradingInfo();
				break;
			// Retry path set up by uploadTradingInfo when the token or user id was empty 60 s
			// earlier.
			case SEND_MSG_LOGOUT:
				uploadTradingInfo();
				break;
			default:
				break;
			}
		}
	};

	private NanChongTransactionRecordsPostBackManager(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the Context from the first call; contexts passed on later calls are ignored.
	 */
	public static NanChongTransactionRecordsPostBackManager getInstance(Context context) {
		if (instance == null) {
			synchronized (NanChongTransactionRecordsPostBackManager.class) {
				if (instance == null) {
					instance = new NanChongTransactionRecordsPostBackManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 上传
	 * 
	 */
	public void upload() {
		// Cleared here so uploadTradingInfo can run once more in this new chain.
		isHasUploaded = false;
		uploadCardOperationState();
	}

	/**
	 * 上传手机问题信息
	 *
	 */
	private void uploadCardOperationState() {
		List<CardOperationState> cardOperationStates = new CardOperationStateDao(mContext).getAllCardOperationStates();
		// With nothing to send, skip straight to the RCARD pass of operateMsgTable.
		if (cardOperationStates == null || cardOperationStates.size() <= 0) {
			Message message = new Message();
			message.what = NanChongTransactionRecordsPostBackManager.SEND_MSG;
			message.arg1 = RCARD;
			mHandler.sendMessage(message);
			return;
		}

		final Map<String, String> params = new HashMap<>();
		List<Object> newList = new ArrayList<Object>();
		for (CardOperationState cardOperationState : cardOperationStates) {
			Map<String, Object> subParams = new HashMap<>();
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

		// Each row becomes one JSON object of ten fields, with state turned into a string; the
		// whole array goes as the single form field phoneUseInfos.
		JSONArray array = new JSONArray(newList);
		params.put("phoneUseInfos", array.toString());

		VolleyNetworkHelper.doPostResultString(mContext, ServiceUrlConstant.UPLOAD_USER_PHONE_INFO, params, null, new VolleyNetworkHelper.PostResponseCallBack() {
			@Override
			public void SuccResponse(String res) {
				// Rows are deleted only after the server accepts them; on ErrorResponse they stay
				// and are sent again by the next upload().
				new CardOperationStateDao(mContext).deleteCardOperationStates(cardOperationStates);
				Message message = new Message();
				message.what = NanChongTransactionRecordsPostBackManager.SEND_MSG;
				message.arg1 = RCARD;
				mHandler.sendMessage(message);
			}

			@Override
			public void ErrorResponse(String code, String msg) {
				// An error still moves on to the RCARD pass, so a phone-state failure does not
				// hold back the transaction upload.
				Message message = new Message();
				message.what = NanChongTransactionRecordsPostBackManager.SEND_MSG;
				message.arg1 = RCARD;
				mHandler.sendMessage(message);
			}

			// Network error and logout send no message, so the chain ends at this step for this
			// upload().
			@Override
			public void NetErrorResponse() {

			}

			@Override
			public void LogoutResponse() {

			}
		}, true);

	}

	/**
	 * 上传交易数据信息
	 */
	public void uploadTradingInfo() {
		String userid = SharePreferenceManager.instance().getUserId(mContext);
		String token = SharePreferenceManager.instance().getToken(mContext);
		// 判断是否登入成功
		if (StringUtils.isEmptyNull(token) || StringUtils.isEmptyNull(userid)) {
			// Not logged in: ask again in 60000 ms through SEND_MSG_LOGOUT, which calls this
			// method again; the check repeats each minute until both values are present.
			mHandler.sendEmptyMessageDelayed(SEND_MSG_LOGOUT, 60 * 1000);
			return;
		}
		// Checked after the login test, so a pending login retry does not use up the one run per
		// upload().
		if (isHasUploaded) {
			return;
		}
		isHasUploaded = true;
		updateVCardRecard(userid, token);
	}

	/**
	 * 上传VCARD交易数据信息
	 */
	private void updateVCardRecard(String userid, String token) {
		// unUpLoadRecords still holds the batch from the last operateMsgTable; after an RCARD
		// success these are the type-3 rows just sent, so they leave the table here. If it is
		// empty, nothing is deleted.
		new OperationBeanDao(mContext).deleteOperationMsgs(unUpLoadRecords);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userid);
		params.put("token", token);
		params.put("serviceType", "");
		VolleyNetworkHelper.doPostResultString(mContext, ServiceUrlConstant.USER_SERVICE_URL, params, null, new VolleyNetworkHelper.PostResponseCallBack() {
			@Override
			public void SuccResponse(String res) {
				// The reply is parsed as a JSON array of UserOpenServiceBean; a null or empty list
				// ends the chain with no VCARD pass.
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
	 * 操作消息表，增加，更新，删除，用于查询
	 *
	 */
	private void operateMsgTable(int operateType) {
		// Table rows are loaded fresh on each pass, so both branches compare against what is
		// stored now.
		List<OperationBean> list = new OperationBeanDao(mContext).getAllOperationMsgs();
		// Empties the list in place, keeping the same object that beginUpdate and
		// updateVCardRecard read.
		unUpLoadRecords.removeAll(unUpLoadRecords);

		// Empty table: a VCARD pass sends every card record, an RCARD pass sends nothing.
		if (list == null || list.size() <= 0) {
			if (operateType == VCARD) {
				unUpLoadRecords.addAll(vCardRecords);
			}
		} else {
			if (operateType == RCARD) {
				for (OperationBean operationBean : list) {
					// An RCARD pass keeps only rows whose service type is 3.
					if (operationBean.getServiceType() == 3) {
						unUpLoadRecords.add(operationBean);
					}
				}
			} else {
				if (vCardRecords != null && vCardRecords.size() > 0) {
					for (OperationBean operationBean : vCardRecords) {
						// indexOf uses OperationBean.equals, so a card record counts as new only
						// when no table row equals it; for example, table {A, B} and card {A, B,
						// C} leave only C to send.
						int index = list.indexOf(operationBean);
						if (index < 0) {
							unUpLoadRecords.add(operationBean);
						}
					}
				}
			}
		}

		// Nothing to send moves on to uploadTradingInfo. In a VCARD pass, isHasUploaded was set by
		// the uploadTradingInfo that started the card read, so this call returns at once unless
		// upload() ran again.
		if (unUpLoadRecords == null || unUpLoadRecords.size() <= 0) {
			uploadTradingInfo();
			return;
		}
		beginUpdate(operateType);
	}

	/**
	 * 获取e车票、e交子所有的交易数据
	 */
	private void getAllETicketRecords(List<UserOpenServiceBean> userOpenServiceBeans) {
		// Resets the shared callback counter and the card records before a new read.
		count = 0;
		vCardRecords.clear();
		final int size = userOpenServiceBeans.size();
		for (int i = 0; i < size; i++) {
			final UserOpenServiceBean userOpenServiceBean = userOpenServiceBeans.get(i);
			// Only the first service whose id matches is checked; the break ends the loop right
			// after the asynchronous check starts.
			if (String.valueOf(userOpenServiceBean.getSERVICE_ID()).equals("67300101")) {
				ZGServiceProcessing.instance(mContext).checkServiceInit(userOpenServiceBean.getCARD_AID(), userOpenServiceBean.getSERVICE_ID() + "", new CheckServicePersonalCallBack() {
					@Override
					public void exist(boolean result) {
						// count grows once per callback, and the read is handed the count it
						// began with. If result is false, no records are read and no VCARD
						// message follows.
						count++;
						if (result) {
							getAllTransactionRecords(userOpenServiceBean, count);
						}
					}
				});
				break;
			}
		}
	}

	/**
	 * 获取数据
	 */
	private ArrayList<OperationBean> getData(UserOpenServiceBean userOpenServiceBean) throws IOException {
		// Sends the commands below to the card AID in list order, up to ten, and turns each usable
		// reply into an OperationBean. The channel is closed here only on a normal return.
		ArrayList<OperationBean> operationBeans = new ArrayList<>() ;
		String temp = userOpenServiceBean.getSERVICE_ID()+"";
		ArrayList<String> commondList = new ArrayList<String>();
		commondList.add("00b201C417");
		commondList.add("00b202C417");
		commondList.add("00b203C417");
		commondList.add("00b204C417");
		commondList.add("00b205C417");
		commondList.add("00b206C417");
		commondList.add("00b207C417");
		commondList.add("00b208C417");
		commondList.add("00b209C417");
		commondList.add("00b20AC417");
		String str;
		for (int i = 0; i < commondList.size(); i++) {
			str = SIMCardUtil.getInstance().sendApduCommand(userOpenServiceBean.getCARD_AID(), commondList.get(i));
			if (str == null || str.length() < 46){
				break;
			}

			// Slices of the reply: 0–4 transNumber, 10–18 amount, 18–20 type code, 20–32 terminal,
			// 32–46 time. A null reply or one shorter than 46 chars ends the read, keeping the
			// records already read.
			String time = str.substring(32, 46);
			String jine = str.substring(10, 18);
			// An all-zero time ends the read at this record.
			if (time.equals("00000000000000")) {
				break;
			}
			// The eight-character amount slice is converted by hex16To10String and then parsed. A
			// value that won't parse throws NumberFormatException out of getData, so the caller
			// gets null and loses the records read before it.
			jine = StringEncode.hex16To10String(jine);
			OperationBean operationBean = new OperationBean();
			operationBean.setCreateTime(time);
			operationBean.setMoney(Integer.parseInt(jine));
			String consType = str.substring(18,20 );

			// Type codes map 02 to 1, 06 to 3 and 09 to 2; any other code leaves the operation
			// type at the bean's default.
			if (consType.equals("02")){
				operationBean.setOpertionType(1);
			}else if (consType.equals("06")){
				operationBean.setOpertionType(3);
			}else if (consType.equals("09")){
				operationBean.setOpertionType(2);
			}
			String transNumber = str.substring(0, 4);
			String terminalNumber = str.substring(20, 32);
			operationBean.setTransNumber(transNumber);
			operationBean.setTerminalNumber(terminalNumber);
			operationBean.setHwType(userOpenServiceBean.getOPEN_TYPE());
			operationBean.setServiceId(userOpenServiceBean.getSERVICE_ID());
			operationBean.setServiceType(userOpenServiceBean.getSERVICE_TYPE());
			// User id and account come from preferences at read time, not from the service bean.
			operationBean.setUserId(SharePreferenceManager.instance().getUserId(mContext));
			operationBean.setAccId(SharePreferenceManager.instance().getAccount(mContext));
			operationBeans.add(operationBean);
		}

		SIMCardUtil.getInstance().closeChannel();
		return operationBeans;
	}

	/**
	 * 开始上传
	 * 
	 * @param operaType
     */
	public void beginUpdate(final int operaType) {
		// Sends the current unUpLoadRecords, so operateMsgTable must fill it first; each record
		// becomes one JSON object of nine fields inside the form field userOperationS.
		Map<String, String> params = new HashMap<String, String>();
		List<Object> newList = new ArrayList<Object>();
		for (OperationBean operationBean : unUpLoadRecords) {
			Map<String, Object> subParams = new HashMap<>();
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

		JSONArray array = new JSONArray(newList);
		params.put("userOperationS", array.toString());
		System.out.println("消费记录回传开始--------------------");

		VolleyNetworkHelper.doPostResultString(mContext, ServiceUrlConstant.USER_OPERATION, params, null, new VolleyNetworkHelper.PostResponseCallBack() {
			@Override
			public void SuccResponse(String result) {
				// An RCARD success goes on to the card phase; a VCARD success rewrites the local
				// table through SEND_MSG_SUCC.
				if (operaType == RCARD) {
					mHandler.sendEmptyMessage(SEND_MSG_TRADINGINFO);
				} else {
					mHandler.sendEmptyMessage(SEND_MSG_SUCC);
				}
			}

			// Failures send nothing, so the chain stops. For VCARD the table is not rewritten, and
			// the same records are found new on the next pass.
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
	 * 获取某一张电子票务卡的交易记录
	 *
	 * @param userOpenServiceBean
     */
	public void getAllTransactionRecords(final UserOpenServiceBean userOpenServiceBean, final int size) {

		AsyncTask<Void, Void, ArrayList<OperationBean>> task = new AsyncTask<Void, Void, ArrayList<OperationBean>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected ArrayList<OperationBean> doInBackground(Void... params) {
				// Any exception from getData, including a failed card command or an unparseable
				// amount, is caught and yields null.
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
				// Closes the channel again here, covering the case where getData threw before
				// reaching its own closeChannel.
				SIMCardUtil.getInstance().closeChannel();
				// Null or empty results add nothing, but the VCARD message below can still be
				// sent.
				if (result != null && result.size() > 0) {
					vCardRecords.addAll(result);
				}
				// Only the read whose starting value matches the current count reports. For
				// example, one callback sets count to 1 and passes 1, and on finish 1 == 1 sends
				// SEND_MSG VCARD. If another callback has raised count meanwhile, this result
				// stays in vCardRecords but sends nothing.
				if (count == size) {
					Message message = new Message();
					message.what = NanChongTransactionRecordsPostBackManager.SEND_MSG;
					message.arg1 = VCARD;
					NanChongTransactionRecordsPostBackManager.this.mHandler.sendMessage(message);
				}
			}
		};
		// doInBackground runs on a worker thread and onPostExecute on the main thread.
		task.execute();
	}

}
