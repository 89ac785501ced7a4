/*
 * Uploads stored phone-state rows and card transaction records to the server as a chain of steps
 * linked by handler messages. upload() reopens the once-per-run gate and posts the stored
 * CardOperationState rows. A success or error answer then sends SEND_MSG with RCARD, and
 * operateMsgTable posts the stored records of service type 3 through beginUpdate.
 * uploadTradingInfo then fetches the user's opened services and reads up to ten records from the
 * matching card application in an AsyncTask. A VCARD pass posts the card records not yet stored
 * and then replaces the local table with that card snapshot. vCardRecords, unUpLoadRecords, count
 * and isHasUploaded carry state from one step to the next.
 */
package com.pelberex.onekiss.city.guangan;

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
 * 交易数据回传管理类
 */
public class GATransactionRecordsPostBackManager {
	    /**
	     * Single shared instance, written once under the class lock; volatile makes the finished
	     * object visible to threads that skip the lock.
	     */
	    private static volatile GATransactionRecordsPostBackManager instance = null;
	    /**
	     * Set when the VCARD pass is started and cleared only by upload(), so uploadTradingInfo
	     * starts that pass at most once per upload() call.
	     */
	    private boolean isHasUploaded = false;
	    private Context mContext;
	    private static final int SEND_MSG = 1;
	    private static final int SEND_MSG_SUCC = 2;
	    private static final int SEND_MSG_FAIL = 3;
	    private static final int SEND_MSG_LOGOUT = 4;
	    private static final int SEND_MSG_TRADINGINFO = 5;
	    private static final int SEND_MSG_RCARD = 6;
	    /**
	     * Passed as Message.arg1 to pick the pass: RCARD sends stored rows of service type 3,
	     * VCARD sends records read from the card.
	     */
	    public static final int RCARD = 256;
	    public static final int VCARD = 512;
	    /**
	     * Card records of the current run: reset in getAllETicketRecords, filled by the read task,
	     * and written to the local table after a VCARD post succeeds.
	     */
	    private List<OperationBean> vCardRecords = new ArrayList<OperationBean>();
	    /**
	     * Records picked by operateMsgTable and sent by beginUpdate; updateVCardRecard deletes
	     * whatever it still holds from the local table, which after a successful RCARD post are
	     * the rows just sent.
	     */
	    private List<OperationBean> unUpLoadRecords = new ArrayList<OperationBean>();
	    /**
	     * Raised once per checkServiceInit answer; onPostExecute starts the VCARD pass when it is
	     * still the count that its read began with.
	     */
	    private int count = 0;

	    /**
	     * Built with the no-argument constructor, so it runs on the Looper of the thread that
	     * first created the manager; network and task callbacks hand off here so DAO work and the
	     * next step run there in order.
	     */
	    Handler mHandler = new Handler()
	    {
	        @Override
	        public void handleMessage(Message msg)
	        {
	            switch (msg.what)
	            {
	                case SEND_MSG:
	                	// Entry to both passes; arg1 carries RCARD or VCARD.
	                	operateMsgTable(msg.arg1);
	                    break;
	                case SEND_MSG_SUCC:
	                    // VCARD post succeeded: the table is emptied and refilled with the card
	                    // snapshot, so the next VCARD pass sends only card records the stored list
	                    // does not contain.
	                    OperationBeanDao dao2 = new OperationBeanDao(mContext);
	                    dao2.deleteAll();
	                    new OperationBeanDao(mContext).addAllSystemMsgs(vCardRecords);
	                    break;
	                case SEND_MSG_LOGOUT:
	                    // Reached after the one-minute wait for a missing user ID or token;
	                    // repeats the same check.
	                    uploadTradingInfo();
	                    break;
	                case SEND_MSG_TRADINGINFO:
	                	uploadTradingInfo();
	                    break;

	            }
	        }
	    };

	    private GATransactionRecordsPostBackManager(Context context)
	    {
	        this.mContext = context;
	    }

	    public static GATransactionRecordsPostBackManager getInstance(Context context)
	    {
	        // Only the context of the first call is kept; later arguments are ignored.
	        if (instance == null)
	        {
	            synchronized (GATransactionRecordsPostBackManager.class)
	            {
	                if (instance == null)
	                    instance = new GATransactionRecordsPostBackManager(context);
	            }
	        }
	        return instance;
	    }

	    /**
	     * 开启上传数据
	     */
	    public void upload()
	    {
	    	isHasUploaded=false;
	    	uploadCardOperationState();
	    }
	    
	    /**
	     * 上传SIM状态
	     */
	    private void uploadCardOperationState() {
	    	final List<CardOperationState> cardOperationStates=new CardOperationStateDao(mContext).getAllCardOperationStates();
	    	// With no rows the post is skipped, but the RCARD pass still starts.
	    	if(cardOperationStates != null && cardOperationStates.size()>0){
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
				// All rows go in one request as a JSON array string under phoneUseInfos, with each
				// state sent as text.
				params.put("phoneUseInfos",new JSONArray(newList).toString());
		        VolleyNetworkHelper.doPostResultString(mContext, ServiceUrlConstant.UPLOAD_USER_PHONE_INFO, params, null, new VolleyNetworkHelper.PostResponseCallBack() {
		            @Override
		            public void SuccResponse(String result) {
		                // Rows are removed only after a success answer; on an error answer they
		                // stay for the next run.
		                new CardOperationStateDao(mContext).deleteCardOperationStates(cardOperationStates);
		                Message message = new Message();
		                message.what = SEND_MSG;
		                message.arg1 = GATransactionRecordsPostBackManager.RCARD;
		                mHandler.sendMessage(message);
		            }

		            @Override
		            public void ErrorResponse(String code, String msg) {
		            	 // An error answer still moves on to the RCARD pass, while network-error
		            	 // and logout answers do nothing, which ends this run.
		            	 Message message = new Message();
			                message.what = SEND_MSG;
			                message.arg1 = GATransactionRecordsPostBackManager.RCARD;
			                mHandler.sendMessage(message);
		            }

					@Override
					public void NetErrorResponse() {
						
					}

					@Override
					public void LogoutResponse() {
						
					}
		        }, true);
	    	}else{
	    		 Message message = new Message();
	                message.what = SEND_MSG;
	                message.arg1 = GATransactionRecordsPostBackManager.RCARD;
	                mHandler.sendMessage(message);
	    	}
	    }

	    public void uploadTradingInfo()
	    {
	        String userid = SharePreferenceManager.instance().getUserId(mContext);
	        String token = SharePreferenceManager.instance().getToken(mContext);
	        if (StringUtils.isEmptyNull(token) || StringUtils.isEmptyNull(userid)){
	        	// Without a user ID or token, nothing is posted; the check repeats after 60 000
	        	// ms.
	        	mHandler.sendEmptyMessageDelayed(SEND_MSG_LOGOUT, 1000 * 60);
	        	return;
	        }
	        if (!isHasUploaded)
	        {
	            isHasUploaded = true;
	            updateVCardRecard(userid,token);
	        }
	    }

	    /**
	     * 上传临时卡交易记录
	     * 
	     * @param userid
	     * @param token
	     */
	    private void updateVCardRecard(String userid, String token)
	    {
	        new OperationBeanDao(mContext).deleteOperationMsgs(unUpLoadRecords);
	        Map<String, String> params = new HashMap<String, String>();
	        params.put("userId", userid);
	        params.put("token", token);
	        params.put("serviceType", "");
	        VolleyNetworkHelper.doPostResultString(mContext, ServiceUrlConstant.USER_SERVICE_URL, params, null, new VolleyNetworkHelper.PostResponseCallBack() {

	            @Override
	            public void SuccResponse(String result) {
	                // A null or empty service list ends the run here, with no card read and no
	                // VCARD pass.
	                List<UserOpenServiceBean> userList = JSON.parseArray(result,UserOpenServiceBean.class);
	                if (userList != null && userList.size() > 0) {
	                	 getAllETicketRecords(userList);
	                }
	            }
	            
	            @Override
	            public void LogoutResponse() {
	                
	            }

	            @Override
					public void NetErrorResponse() {
						
					}

				@Override
	            public void ErrorResponse(String code, String msg) {
	                
	            }
	        }, true);
	    }

	    private void operateMsgTable(int operateType)
	    {
	    	  List<OperationBean> systemMsgs = new OperationBeanDao(mContext).getAllOperationMsgs();
	            // Empties the shared list in place so beginUpdate and updateVCardRecard see only
	            // this pass's picks.
	            unUpLoadRecords.removeAll(unUpLoadRecords);
	            if (systemMsgs != null && systemMsgs.size() > 0)
	            {
	            	if(operateType == RCARD){
	            		for (OperationBean operationBean : systemMsgs) {
	            			// RCARD pass: only stored rows whose service type is 3 are sent.
	            			if(operationBean.getServiceType()==3){
	            				unUpLoadRecords.add(operationBean);
	            			}
	            		}
	            	}else{
	            		if (vCardRecords != null && vCardRecords.size() > 0){
	            			for (OperationBean operationBean : vCardRecords) {
	            				// VCARD pass: a card record is sent only when the stored list
	            				// holds no equal element; with 10 card records of which 7 are
	            				// stored, 3 are sent.
	            				int index = systemMsgs.indexOf(operationBean);
	            				if (index < 0)
	            					unUpLoadRecords.add(operationBean);
	            			}
	            		}
	            	}
	            }
	            else
	            {
	            	  // Empty table: the VCARD pass sends every card record, while the RCARD pass
	            	  // has nothing to send.
	            	  if(operateType == VCARD){
	            	      unUpLoadRecords.addAll(vCardRecords);
	            	  }
	            }

	            // With nothing to send this goes straight to uploadTradingInfo: after RCARD that
	            // starts the VCARD pass, and after VCARD the gate is already set, so the run ends.
	            if (unUpLoadRecords != null && unUpLoadRecords.size() > 0)
	                beginUpdate(operateType);
	            else
	                uploadTradingInfo();
	    }

	    /**
	     * 获得用户所有电子票记录
	     */
	    private void getAllETicketRecords(List<UserOpenServiceBean> userList)
	    {
	    	   count = 0;
	    	   vCardRecords.clear();
	    	   final int size = userList.size();
	           for (int i = 0; i < size; i++)
	           {
	               final UserOpenServiceBean userOpenServiceBean = userList.get(i);
	               // Only the first opened service whose ID equals this value is checked; the
	               // break stops the loop there, so at most one check and one read start.
	               if (String.valueOf(userOpenServiceBean.getSERVICE_ID()).equals("67370101")) {
	                   ZGServiceProcessing.instance(mContext).checkServiceInit(userOpenServiceBean.getCARD_AID(), userOpenServiceBean.getSERVICE_ID()+"", new CheckServicePersonalCallBack() {
	                       @Override
	                       public void exist(boolean b) {
	                    	   // Counts every answer, including those where the service is not set
	                    	   // up; the read starts only when exist reports true, and it carries
	                    	   // the count at that moment.
	                    	   count ++ ;
	                           if (b)
	                               getAllTransactionRecords(userOpenServiceBean, count);
	                       }
	                   });
	                   break;
	               }
	           }
	    }

	    private ArrayList<OperationBean> getData(UserOpenServiceBean userOpenServiceBean) throws IOException
	    {
	        ArrayList<OperationBean> ETicketRecords = new ArrayList<OperationBean>();
	        ArrayList<String> cardApduList = new ArrayList<String>();
	        String serviceId = userOpenServiceBean.getSERVICE_ID() + "";
	        cardApduList.add("00b201C417");
	        cardApduList.add("00b202C417");
	        cardApduList.add("00b203C417");
	        cardApduList.add("00b204C417");
	        cardApduList.add("00b205C417");
	        cardApduList.add("00b206C417");
	        cardApduList.add("00b207C417");
	        cardApduList.add("00b208C417");
	        cardApduList.add("00b209C417");
	        cardApduList.add("00b20AC417");
	        // Sends the ten fixed commands to the card application in order and stops at the first
	        // empty reply or the first all-zero time, so the list holds 0 to 10 records.
	        for (int i = 0; i < cardApduList.size(); i++)
	        {
	            String str = SIMCardUtil.getInstance().sendApduCommand(userOpenServiceBean.getCARD_AID(), cardApduList.get(i));
	            if (str.equals(""))
	                break;
	            else
	            {
	                // Reply layout by character offset: [0,4) transNumber, [10,18) hex amount,
	                // [18,20) type code, [20,32) terminal number, [32,46) time; a reply shorter
	                // than 46 characters throws here.
	                String tradingTime = str.substring(32, 46);
	                String ecTypeFee = str.substring(10, 18);
	                if (tradingTime.equals("00000000000000"))
	                    break;
	                // hex16To10String must return a decimal string, since parseInt reads its
	                // output as the money value.
	                ecTypeFee = StringEncode.hex16To10String(ecTypeFee);
	                OperationBean record = new OperationBean();
	                record.setCreateTime(tradingTime);
	                record.setMoney(Integer.parseInt(ecTypeFee));
	                String serviceType = str.substring(18, 20);

	                // Type code 02 maps to operation 1, 09 to 2 and 06 to 3; any other code leaves
	                // the operation type unset.
	                if (serviceType.equals("02"))
	                    record.setOpertionType(1);
	                else if(serviceType.equals("06"))
	                	record.setOpertionType(3);
	                else if(serviceType.equals("09"))
	                    record.setOpertionType(2);

	                String transNumber = str.substring(0, 4);
	                String terminalNumber = str.substring(20, 32);
	                record.setTransNumber(transNumber);
	                record.setTerminalNumber(terminalNumber);
	                // Service fields come from the opened service and the user and account IDs
	                // from preferences, so all records of one read share them.
	                record.setHwType(userOpenServiceBean.getOPEN_TYPE());
	                record.setServiceId(userOpenServiceBean.getSERVICE_ID());
	                record.setServiceType(userOpenServiceBean.getSERVICE_TYPE());
	                record.setUserId(SharePreferenceManager.instance().getUserId(mContext));
	                record.setAccId(SharePreferenceManager.instance().getAccount(mContext));
	                ETicketRecords.add(record);
	            }
	        }
	        SIMCardUtil.getInstance().closeChannel();
	        return ETicketRecords;
	    }

	    /**
	     * 开始上传
	     */
	    public void beginUpdate(final int operaType)
	    {
	    	Map<String, String> params = new HashMap<String, String>();
	        List<Object> newList = new ArrayList<Object>();
	        for (OperationBean unUpLoadRecord : unUpLoadRecords)
	        {
	        	  Map<String, Object> subParams = new HashMap<String, Object>();
	        	  subParams.put("userId", unUpLoadRecord.getUserId());
	        	  subParams.put("serviceId", unUpLoadRecord.getServiceId());
	        	  subParams.put("accId", unUpLoadRecord.getAccId());
	        	  subParams.put("opertionType", unUpLoadRecord.getOpertionType());
	        	  subParams.put("hwType", unUpLoadRecord.getHwType());
	        	  subParams.put("money", unUpLoadRecord.getMoney());
	        	  subParams.put("createTime", unUpLoadRecord.getCreateTime());
	        	  subParams.put("transNumber", unUpLoadRecord.getTransNumber());
	        	  subParams.put("terminalNumber", unUpLoadRecord.getTerminalNumber());
	        	  newList.add(subParams);
	        }
	        // All picked records go in one request as a JSON array string under userOperationS.
	        params.put("userOperationS",new JSONArray(newList).toString());
	        System.out.println("消费记录回传开始--------------------");
	        VolleyNetworkHelper.doPostResultString(mContext, ServiceUrlConstant.USER_OPERATION, params, null,new VolleyNetworkHelper.PostResponseCallBack() {
	            @Override
	            public void SuccResponse(String result) {
	               // RCARD success leads to the VCARD pass; VCARD success rewrites the local
	               // table. Error, network-error and logout answers do nothing, so the picked rows
	               // stay stored and the run ends.
	               if(operaType == RCARD){
	                    mHandler.sendEmptyMessage(SEND_MSG_TRADINGINFO);
	                }else{
	                    mHandler.sendEmptyMessage(SEND_MSG_SUCC);
	                }
	            }
	            
	            @Override
	            public void LogoutResponse() {
	                
	            }

	            @Override
					public void NetErrorResponse() {
						
					}

				@Override
	            public void ErrorResponse(String code, String msg) {
					
	            }
	        }, true);
	    }

	    /**
	     * 读取卡内交易记录，全部读取完成后开始上传
	     */
	    public void getAllTransactionRecords(final UserOpenServiceBean userOpenServiceBean, final int size)
	    {
	    	AsyncTask<Void,Void,ArrayList<OperationBean>>  getBalanceTask = new AsyncTask<Void,Void,ArrayList<OperationBean>>(){
	        	
	        	@Override
	        	protected void onPreExecute() {
	        		super.onPreExecute();
	        	}
	        	@Override
	        	protected ArrayList<OperationBean> doInBackground(Void... data) {
	        		// Any exception from the card read, including a short reply, yields null
	        		// instead of failing the task.
	        		ArrayList<OperationBean> records = null;
	        		try {
						records = getData(userOpenServiceBean);
					} catch (Exception e) {
					}
	        		return records;
	        	}
	        	
	        	@Override
	        	protected void onPostExecute(final ArrayList<OperationBean> result) {
	        		super.onPostExecute(result);
	        		// getData closes the channel only when no command threw, so closing again here
	        		// covers reads that failed.
	        		SIMCardUtil.getInstance().closeChannel();
	        		// A null or empty read adds nothing, but the VCARD pass below can still start.
	        		if(result != null && result.size()>0)
	        			vCardRecords.addAll(result);
	        		
	        		// The VCARD pass starts only if no other check answer arrived since this read
	        		// began; started with size 1, it runs while count is still 1.
	        		if(count==size){
	        			 Message message = new Message();
	                     message.what = SEND_MSG;
	                     message.arg1 = GATransactionRecordsPostBackManager.VCARD;
	                     mHandler.sendMessage(message);
	        		}
	        			
	        	}
	        };
	        getBalanceTask.execute();
	    }
}
