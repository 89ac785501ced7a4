/*
 * Uploads locally gathered card-operation states and transaction records to the server in one
 * chained cycle that mHandler messages drive. upload() posts stored CardOperationState rows, then
 * a SEND_MSG/RCARD message makes operateMsgTable send stored records of service type 3 through
 * beginUpdate. uploadTradingInfo then asks the server for the user's opened services and reads up
 * to ten records from the SIM applet of service 66520101 on a background task. A SEND_MSG/VCARD
 * message then uploads the records not yet in the OperationBean table, and on success the table is
 * replaced with them. All steps share vCardRecords, unUpLoadRecords, count and isHasUploaded.
 */
package com.pelberex.onekiss.city.meishan;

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
import com.pelberex.onekiss.net.VolleyNetworkHelper.PostResponseCallBack;
import com.pelberex.onekiss.serviceProcessing.CheckServicePersonalCallBack;
import com.pelberex.onekiss.simCardtools.SIMCardUtil;
import com.pelberex.onekiss.simCardtools.StringEncode;
import com.pelberex.onekiss.util.SharePreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MSTransactionRecordsPostBackManager {
	
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built object to
	 * other threads.
	 */
	private static volatile MSTransactionRecordsPostBackManager instance = null;
	
	/**
	 * Carried in Message.arg1 of SEND_MSG and in beginUpdate's argument; they pick which records
	 * operateMsgTable gathers and which message follows a successful upload.
	 */
	public static final int RCARD = 0x100;
	public static final int VCARD = 0x200;
	
	private static final int SEND_MSG = 0x1;
	private static final int SEND_MSG_SUCC = 0x2;
	private static final int SEND_MSG_FAIL = 0x3;
	private static final int SEND_MSG_LOGOUT = 0x04;
	private static final int SEND_MSG_TRADINGINFO = 0x05;
	private static final int SEND_MSG_RCARD = 0x06;
	
	/**
	 * Set when the service query starts, so repeated uploadTradingInfo calls within one cycle send
	 * that query once; only upload() clears it.
	 */
	private boolean isHasUploaded = false;
	
	private Context mContext;
	
	/**
	 * Card records read in the current cycle; cleared in getAllETicketRecords and written to the
	 * table after a successful VCARD upload.
	 */
	private List<OperationBean> vCardRecords = new ArrayList<OperationBean>();
	/**
	 * Records picked by operateMsgTable for the next beginUpdate; updateVCardRecard later deletes
	 * these rows from the table.
	 */
	private List<OperationBean> unUpLoadRecords = new ArrayList<OperationBean>();
	/**
	 * Counts CheckServicePersonalCallBack replies since getAllETicketRecords reset it to 0.
	 */
	private int count = 0;
	
	private MSTransactionRecordsPostBackManager(Context context) {
		this.mContext = context;
	}
	
	
	/**
	 * The context passed on the first call is kept for the life of the singleton; contexts passed
	 * later are ignored.
	 */
	public static MSTransactionRecordsPostBackManager getInstance(Context context) {
		if(instance == null) {
			synchronized (MSTransactionRecordsPostBackManager.class) {
				if(instance == null) {
					instance = new MSTransactionRecordsPostBackManager(context);
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Clearing isHasUploaded lets this cycle query the services again even if an earlier cycle
	 * already did.
	 */
	public void upload() {
		this.isHasUploaded = false;
		uploadCardOperationState();
	}
	
	private void uploadCardOperationState() {

        final List<CardOperationState> cardOperationStates = new CardOperationStateDao(mContext)
                .getAllCardOperationStates();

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
            // Each state becomes one JSON object, and the whole array goes as a single form field;
            // state is turned into a string first.
            params.put("phoneUseInfos", new JSONArray(newList).toString());
            VolleyNetworkHelper.doPostResultString(mContext,
                    ServiceUrlConstant.UPLOAD_USER_PHONE_INFO,
                    params,
                    null,
                    new PostResponseCallBack() {

                        @Override
                        public void SuccResponse(String res) {
                            // Rows are deleted only after the server accepts them, so on error
                            // they stay for the next cycle; an error response still moves on to
                            // the RCARD step, but a network or logout response ends the cycle
                            // here.
                            new CardOperationStateDao(mContext)
                                    .deleteCardOperationStates(cardOperationStates);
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

                        @Override
                        public void ErrorResponse(String code, String msg) {
                            Message message = new Message();
                            message.what = SEND_MSG;
                            message.arg1 = RCARD;
                            mHandler.sendMessage(message);
                        }
                    }, true);
        } else {
            // With no stored states nothing is posted and the RCARD step starts at once.
            Message message = new Message();
            message.what = SEND_MSG;
            message.arg1 = RCARD;
            mHandler.sendMessage(message);
        }
    }
	
	/**
	 * Entry to the SIM-record part of the cycle, reached after the RCARD step and from the delayed
	 * logout retry.
	 */
	public void  uploadTradingInfo() {
		final String userid = SharePreferenceManager.instance().getUserId(mContext);
		final String token = SharePreferenceManager.instance().getToken(mContext);
		
		if (StringUtils.isEmptyNull(token) || StringUtils.isEmptyNull(userid)) {
			// Without a token or user id it retries itself after 60 * 1 * 1000 = 60000 ms through
			// SEND_MSG_LOGOUT, every minute until both are present.
			mHandler.sendEmptyMessageDelayed(SEND_MSG_LOGOUT, 60 * 1 * 1000);
		} else {
			if (!isHasUploaded) {
				isHasUploaded = true;
				updateVCardRecard(userid, token);
			}
		}
	}
	
	private void updateVCardRecard(final String userid, final String token) {
		// After a successful RCARD upload this list still holds the service-type-3 rows just sent,
		// so they are removed here; when the RCARD step found nothing the list is empty and
		// nothing is deleted.
		new OperationBeanDao(mContext).deleteOperationMsgs(unUpLoadRecords);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userid);
		params.put("token", token);
		params.put("serviceType", "");
		VolleyNetworkHelper.doPostResultString(mContext, ServiceUrlConstant.USER_SERVICE_URL,
				params, null, new PostResponseCallBack() {
					
					@Override
					public void SuccResponse(String res) {
						List<UserOpenServiceBean> userOpenServiceBeans = JSON.parseArray(res, UserOpenServiceBean.class);
					
						// A null or empty service list ends the cycle, as do the three error
						// callbacks below.
						if(userOpenServiceBeans != null && userOpenServiceBeans.size() > 0) {
							getAllETicketRecords(userOpenServiceBeans);
						}
					}
					
					@Override
					public void NetErrorResponse() {
						
					}
					
					@Override
					public void LogoutResponse() {
						
					}
					
					@Override
					public void ErrorResponse(String code, String msg) {
					}
				}, true);

	}
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that first
	 * created the manager; SEND_MSG_FAIL and unknown codes do nothing.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SEND_MSG_SUCC:
				// The whole table is replaced by this cycle's card records, so the next indexOf
				// comparison treats them as already sent.
				new OperationBeanDao(mContext).deleteAll();
				new OperationBeanDao(mContext).addAllSystemMsgs(vCardRecords);
				
				break;
			case SEND_MSG_FAIL:
				break;
			case SEND_MSG:
				operateMsgTable(msg.arg1);
				break;
			case SEND_MSG_LOGOUT:
				uploadTradingInfo();
				break;
			case SEND_MSG_TRADINGINFO:
			    uploadTradingInfo();
			    break;
			default:
				break;
			}
		};
	};

	/**
	 * Fills unUpLoadRecords for one step, then uploads them or moves on to uploadTradingInfo.
	 */
	private void operateMsgTable(int operateType) {
		List<OperationBean> list = new OperationBeanDao(mContext)
				.getAllOperationMsgs();
		unUpLoadRecords.removeAll(unUpLoadRecords);
		if (list != null && list.size() > 0) {//本地已存储交易记录
			if (operateType == MSTransactionRecordsPostBackManager.RCARD) {//遍历服务类型为3的记录
				for (OperationBean e : list) {
					if (e.getServiceType() == 3) {
						unUpLoadRecords.add(e);
					}
				}
			} else if(vCardRecords != null && vCardRecords.size() > 0){//查找没存过数据库的交易数据保存到新的集合中
				for (OperationBean operationBean : vCardRecords) {
					// indexOf relies on OperationBean.equals; e.g. with three card records of
					// which one equals a table row, two are queued.
					int index = list.indexOf(operationBean);
					if (index < 0) {
						unUpLoadRecords.add(operationBean);
					}
				}

			}
		} else {//本地没有存储交易数据
			// With an empty table the RCARD step queues nothing, while the VCARD step queues every
			// card record.
			if (operateType == MSTransactionRecordsPostBackManager.VCARD) {
				unUpLoadRecords.addAll(vCardRecords);
			}
		}

		if(unUpLoadRecords != null && unUpLoadRecords.size() > 0) {
			beginUpdate(operateType);
		} else {
			// For VCARD this call does nothing more, since isHasUploaded is already true, unless
			// the user id or token is empty.
			uploadTradingInfo();
		}
	}


	/**
	 * Only the first opened service whose id is 66520101 is checked, because of the break; other
	 * services are skipped.
	 */
	private void getAllETicketRecords(final List<UserOpenServiceBean> userList) {
		this.count = 0;
		this.vCardRecords.clear();

		final int size = userList.size();
		for(final UserOpenServiceBean userOpenServiceBean : userList) {
			if(String.valueOf(userOpenServiceBean.getSERVICE_ID()).equals("66520101")) {
				ZGServiceProcessing.instance(mContext).checkServiceInit(
						userOpenServiceBean.getCARD_AID(), 
						String.valueOf(userOpenServiceBean.getSERVICE_ID()),
						new CheckServicePersonalCallBack() {
							@Override
							public void exist(boolean complete) {
								// count rises on every callback, complete or not, and its value
								// now is the size the task compares against when it finishes.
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
	 * Sends each fixed command in order to the applet named by CARD_AID and turns each response
	 * into an OperationBean; exceptions reach doInBackground.
	 */
	private ArrayList<OperationBean> getData(UserOpenServiceBean openServiceBean)throws IOException { 
		ArrayList<OperationBean> ETicketRecords = new ArrayList<OperationBean>();

		ArrayList<String> arr = new ArrayList<String>();
		String serviceIdStr = String.valueOf(openServiceBean.getSERVICE_ID());
		arr.add("00b201C417");
		arr.add("00b202C417");
		arr.add("00b203C417");
		arr.add("00b204C417");
		arr.add("00b205C417");
		arr.add("00b206C417");
		arr.add("00b207C417");
		arr.add("00b208C417");
		arr.add("00b209C417");
		arr.add("00b20AC417");

		for (int i = 0; i < arr.size(); i++) {
			String history = SIMCardUtil.getInstance().sendApduCommand(openServiceBean.getCARD_AID(),
							arr.get(i));

			// Reading stops at the first empty response or the first record whose time field is
			// all zeros, so at most ten records come back.
			if (history.equals(""))
				break;
			String time, jine, typeStr, transNumber, terminalNumber;
			// Fields sit at fixed character offsets: transNumber 0–4, amount 10–18, type 18–20,
			// terminal 20–32, time 32–46; a response shorter than 46 characters throws and fails
			// the whole read.
			time = history.substring(32, 46);
			jine = history.substring(10, 18);
			if (time.equals("00000000000000")) {
				break;
			}
			// Integer.parseInt throws unless the converted amount is a decimal int.
			jine = StringEncode.hex16To10String(jine);
			OperationBean ticket = new OperationBean();
			ticket.setCreateTime(time);
			ticket.setMoney(Integer.parseInt(jine));
			typeStr = history.substring(18, 20);
			// Codes 02, 06 and 09 map to operation types 1, 3 and 2; any other code leaves the
			// bean's default type.
			if (typeStr.equals("02")) {
				ticket.setOpertionType(1);
			} else if (typeStr.equals("06")) {
				ticket.setOpertionType(3);
			} else if (typeStr.equals("09")) {
				ticket.setOpertionType(2);
			}

			transNumber = history.substring(0, 4);
			terminalNumber = history.substring(20, 32);
			ticket.setTransNumber(transNumber);
			ticket.setTerminalNumber(terminalNumber);
			ticket.setHwType(openServiceBean.getOPEN_TYPE());
	
			ticket.setServiceId(openServiceBean.getSERVICE_ID());
			ticket.setServiceType(openServiceBean.getSERVICE_TYPE());
			ticket.setUserId(SharePreferenceManager.instance().getUserId(mContext));
			ticket.setAccId(SharePreferenceManager.instance().getAccount(mContext));
			ETicketRecords.add(ticket);
		}
		// Reached only without an exception; onPostExecute closes the channel again, which covers
		// the failing path.
		SIMCardUtil.getInstance().closeChannel();
        return ETicketRecords;
	}
	
	/**
	 * Posts unUpLoadRecords as one JSON array; on success RCARD moves on to uploadTradingInfo and
	 * VCARD replaces the table, while an error ends the cycle.
	 */
	public void beginUpdate(final int operaType) {
		Map<String, String> params = new HashMap<String, String>();
		List<Object> newList = new ArrayList<Object>();
		for( OperationBean operationBean : unUpLoadRecords) {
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
		VolleyNetworkHelper.doPostResultString(mContext, ServiceUrlConstant.USER_OPERATION,
				params, null, new PostResponseCallBack() {
					
					@Override
					public void SuccResponse(String result) {
						if(operaType == MSTransactionRecordsPostBackManager.RCARD) {
							mHandler.sendEmptyMessage(SEND_MSG_TRADINGINFO);
						} else {
							mHandler.sendEmptyMessage(SEND_MSG_SUCC);
						}
					}

					@Override
					public void NetErrorResponse() {
						
					}
					
					@Override
					public void LogoutResponse() {
						
					}

					@Override
					public void ErrorResponse(String code, String msg) {
						
					}
				}, true);
	}
	
	/**
	 * Runs getData off the main thread, adds the result to vCardRecords, then starts the VCARD
	 * step if count still equals size.
	 */
	public void getAllTransactionRecords(final UserOpenServiceBean openServiceBean, final int size) {
		final AsyncTask<Void, Void, ArrayList<OperationBean>> task = new AsyncTask<Void, Void, ArrayList<OperationBean>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			

			@Override
			protected ArrayList<OperationBean> doInBackground(Void... params) {
				ArrayList<OperationBean> card = null;
				try {
					card = getData(openServiceBean);
				} catch (Exception e) {
					// Any failure, such as a short response or a bad amount, turns the whole read
					// into null, so nothing from it is kept.
					card = null;
				}
				return card;
			}

			@Override
			protected void onPostExecute(ArrayList<OperationBean> result) {
				super.onPostExecute(result);
				SIMCardUtil.getInstance().closeChannel();
				if (result != null && result.size() > 0) {
					vCardRecords.addAll(result);
					
				}
				 
				// The VCARD step starts when count is still the one this read began with.
				if (count == size) {
					Message message = new Message();
					message.what = SEND_MSG;
					message.arg1 = MSTransactionRecordsPostBackManager.VCARD;
					mHandler.sendMessage(message);
				}
			}
		};
		task.execute();
	}

}
