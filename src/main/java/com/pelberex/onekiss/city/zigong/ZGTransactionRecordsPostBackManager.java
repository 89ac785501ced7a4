/*
 * Uploads stored phone-state and transaction records for one e-ticket service to a server as a
 * chain of steps, each started from a network callback or from a message on mHandler. upload()
 * posts pending CardOperationState rows, then a SEND_MSG with arg1 RCARD makes operateMsgTable
 * post stored records of service type 3. uploadTradingInfo then fetches the user's opened services
 * and reads recent records from the card with APDU commands on a background task. A SEND_MSG with
 * arg1 VCARD then posts the card records not already stored, and after that post succeeds the
 * stored OperationBean table is replaced by them. The steps share unUpLoadRecords, vCardRecords,
 * count and isHasUploaded, and most failure callbacks are empty, so the chain halts there until
 * upload() is called again.
 */
package com.pelberex.onekiss.city.zigong;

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
 * 专门处理自贡本地交易记录的上传逻辑
 */
public class ZGTransactionRecordsPostBackManager {
    /**
     * Single shared instance; volatile so that the unlocked read in getInstance sees a fully built
     * object under double-checked locking.
     */
    private static volatile ZGTransactionRecordsPostBackManager instance = null;
    /**
     * Sent as arg1 of a SEND_MSG to choose the pass in operateMsgTable: RCARD posts stored records
     * of service type 3, VCARD posts records read from the card.
     */
    public final static int RCARD = 0X100;
    public final static int VCARD = 0X200;

    /**
     * Context of the first getInstance call only, since later callers' contexts are ignored; every
     * DAO, preference and network call uses it.
     */
    private Context mContext;

    /**
     * Set when uploadTradingInfo starts the service-list request and cleared only by upload(), so
     * the fallback call to uploadTradingInfo after an empty VCARD pass does not start another
     * round.
     */
    private boolean isHasUploaded = false;
    /**
     * Card records of the current round: cleared in getAllETicketRecords, filled in onPostExecute,
     * and written as the whole OperationBean table after a successful VCARD post.
     */
    private List<OperationBean> vCardRecords = new ArrayList<>();
    /**
     * Batch posted by beginUpdate and rebuilt by operateMsgTable; after the RCARD pass,
     * updateVCardRecard deletes these same rows from the local table.
     */
    private List<OperationBean> unUpLoadRecords = new ArrayList<>();

    /**
     * Reset in getAllETicketRecords and raised in the check callback. onPostExecute starts the
     * VCARD pass when it is still the count that its read began with.
     */
    private int count = 0;

    private ZGTransactionRecordsPostBackManager(Context context) {
        this.mContext = context;
    }

    /**
     * 获取实例
     *
     * @param context
     * @return
     */
    public static ZGTransactionRecordsPostBackManager getInstance(Context context) {
        // The outer check skips the lock once the instance exists; the inner one stops two threads
        // that both saw null from building two instances.
        if (instance == null) {
            synchronized (ZGTransactionRecordsPostBackManager.class) {
                if (instance == null) {
                    instance = new ZGTransactionRecordsPostBackManager(context);
                }
            }
        }
        return instance;
    }


    /**
     * The reset lets uploadTradingInfo run the card pass again in this round; everything after
     * this call proceeds asynchronously through callbacks and mHandler.
     */
    public void upload() {
        // 先将标志位置成初始状态
        isHasUploaded = false;
        // 先上传手机操作信息
        uploadCardOperationState();
    }

    /**
     * 上传手机状态信息
     */
    private void uploadCardOperationState() {
        // The list is final so the success callback deletes exactly the rows that were posted, not
        // rows added while the request was in flight.
        final List<CardOperationState> cardOperationStates = new CardOperationStateDao(mContext).getAllCardOperationStates();
        if (cardOperationStates != null && cardOperationStates.size() > 0) {
            Map<String, String> params = new HashMap<String, String>();
            // One map per row; state is sent as a string while the other values keep their getter
            // types, and the whole list becomes a JSON array string in the phoneUseInfos field.
            List newList = new ArrayList();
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
            params.put("phoneUseInfos", new JSONArray(newList).toString());
            VolleyNetworkHelper.doPostResultString(mContext, ServiceUrlConstant.UPLOAD_USER_PHONE_INFO, params, null, new VolleyNetworkHelper.PostResponseCallBack() {
                @Override
                public void SuccResponse(String res) {
                    // Rows are removed only after the server accepts them, so a failed post leaves
                    // them for the next round.
                    new CardOperationStateDao(mContext).deleteCardOperationStates(cardOperationStates);
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = RCARD;
                    mHandler.sendMessage(message);
                }

                @Override
                public void ErrorResponse(String code, String msg) {
                    // An error response still moves on to the RCARD pass and keeps the rows; the
                    // empty net-error and logout callbacks send nothing, which ends the round.
                    Message message = new Message();
                    message.what = 1;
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
            // Nothing to post, so go straight to the RCARD pass.
            Message message = new Message();
            message.what = 1;
            message.arg1 = RCARD;
            mHandler.sendMessage(message);
        }
    }

    /**
     * 上传交易数据
     */
    public void uploadTradingInfo() {
        String userid = SharePreferenceManager.instance().getUserId(mContext);
        String token = SharePreferenceManager.instance().getToken(mContext);
        // Without both a token and a user id, SEND_MSG_LOGOUT calls this method again after one
        // minute, and keeps doing so until both are stored.
        if (StringUtils.isEmptyNull(token) || StringUtils.isEmptyNull(userid)) {
            //等到用户登录后继续调用
            mHandler.sendEmptyMessageDelayed(SEND_MSG_LOGOUT, 60 * 1000);
        } else {
            if (isHasUploaded == false) {
                isHasUploaded = true;
                // 先获取全部用户的账户信息
                updateVCardRecard(userid, token);
            }
        }
    }

    /**
     * @param userid
     * @param token
     */
    private void updateVCardRecard(String userid, String token) {
        // Deletes the rows the RCARD pass just posted; the list is empty when that pass had
        // nothing to post. This runs before the request, so the delete happens even if the
        // service-list call fails.
        OperationBeanDao operationBeanDao = new OperationBeanDao(mContext);
        operationBeanDao.deleteOperationMsgs(unUpLoadRecords);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userid);//userId
        params.put("token", token);//token
        params.put("serviceType", "");//serviceType
        VolleyNetworkHelper.doPostResultString(mContext, ServiceUrlConstant.USER_SERVICE_URL, params, null, new VolleyNetworkHelper.PostResponseCallBack() {
            @Override
            public void SuccResponse(String res) {
                // 解析数据格式
                List<UserOpenServiceBean> userOpenServiceBeans = JSON.parseArray(res, UserOpenServiceBean.class);
                // A null or empty service list ends the round here, as do the empty failure
                // callbacks below.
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
     * Picks the batch for a pass and posts it, or falls through to uploadTradingInfo when nothing
     * is pending. VCARD keeps the card records that indexOf, and so OperationBean's equals, cannot
     * find among the stored rows; with no stored rows every card record is kept. Example: the card
     * yields A, B, C and the table holds A, B from the last successful post, so only C is sent.
     */
    private void operateMsgTable(int operateType) {
        OperationBeanDao operationBeanDao = new OperationBeanDao(mContext);
        List<OperationBean> list = operationBeanDao.getAllOperationMsgs();
        // removeAll of the list itself empties it, so each pass starts from a fresh batch.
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
                    for (OperationBean operationBean : vCardRecords) {
                        int index = list.indexOf(operationBean);
                        if (index < 0) {
                            unUpLoadRecords.add(operationBean);
                        }
                    }
                }
            }
        } else if (operateType == VCARD) {
            unUpLoadRecords.addAll(vCardRecords);
        }

        // After a VCARD pass with nothing new, uploadTradingInfo finds isHasUploaded set and does
        // nothing, which ends the round.
        if (unUpLoadRecords != null && unUpLoadRecords.size() > 0) {
            beginUpdate(operateType);
        } else {
            uploadTradingInfo();
        }
    }

    /**
     * 读取服务号为65500101的服务卡的交易记录
     *
     * @param userList
     */
    private void getAllETicketRecords(List<UserOpenServiceBean> userList) {
        // Only the first opened service with id 65500101 is checked; the break ends the loop
        // before its callback runs.
        count = 0;
        vCardRecords.clear();
        int size = userList.size();
        for (int i = 0; i < size; i++) {
            final UserOpenServiceBean userOpenServiceBean = userList.get(i);
            if (String.valueOf(userOpenServiceBean.getSERVICE_ID()).equals("65500101")) {
                ZGServiceProcessing.instance(mContext).checkServiceInit(userOpenServiceBean.getCARD_AID(), String.valueOf(userOpenServiceBean.getSERVICE_ID()), new CheckServicePersonalCallBack() {
                    @Override
                    public void exist(boolean complete) {
                        // A callback with complete false still raises count but starts no read, so
                        // no VCARD pass follows from it.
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
     * 获取虚拟卡的最近的交易记录
     *
     * @param openServiceBean
     * @return
     * @throws IOException
     */
    private ArrayList<OperationBean> getData(UserOpenServiceBean openServiceBean) throws IOException {

        // Selects a file under the card AID, then sends the fixed read commands in order and turns
        // each reply into an OperationBean. Reading stops at the first empty reply or at a record
        // whose 14-character time field is all zeros, so the result holds at most one record per
        // command, in read order.
        ArrayList<OperationBean> eETicketRecords = new ArrayList<>();
        ArrayList<String> apduList = new ArrayList<>();
        String serviceId = openServiceBean.getSERVICE_ID() + "";
        apduList.add("00b201D417");
        apduList.add("00b201C417");
        apduList.add("00b202D417");
        apduList.add("00b202C417");
        apduList.add("00b203D417");
        apduList.add("00b203C417");
        apduList.add("00b204D417");
        apduList.add("00b204C417");
        apduList.add("00b205D417");
        apduList.add("00b205C417");
        apduList.add("00b206D417");
        apduList.add("00b206C417");
        apduList.add("00b207D417");
        apduList.add("00b207C417");
        apduList.add("00b208D417");
        apduList.add("00b208C417");
        apduList.add("00b209D417");
        apduList.add("00b209C417");
        apduList.add("00b20AD417");
        apduList.add("00b20AC417");
        // Its reply is not checked; the reads below go to the same AID.
        SIMCardUtil.getInstance().sendApduCommand(openServiceBean.getCARD_AID(), "00A40000023F01");
        for (int i = 0; i < apduList.size(); i++) {
            String history = SIMCardUtil.getInstance().sendApduCommand(openServiceBean.getCARD_AID(), apduList.get(i));
            if (!history.equals("")) {
                // Fixed character offsets into the reply string: 10 to 17 amount, 18 to 19 record
                // kind, 32 to 45 time. A reply shorter than 46 characters makes substring throw,
                // which doInBackground catches, dropping every record read so far.
                String time = history.substring(32, 46);
                String jine = history.substring(10, 18);
                if (time.equals("00000000000000")) {
                    break;
                } else {
                    jine = StringEncode.hex16To10String(jine);
                    OperationBean ticket = new OperationBean();
                    ticket.setCreateTime(time);
                    ticket.setMoney(Integer.parseInt(jine));
                    String state = history.substring(18, 20);
                    // Kind 02 gives operation type 1, 06 gives 3 and 09 gives 2; any other kind
                    // leaves the type unset.
                    if (state.equals("02")) {
                        ticket.setOpertionType(1);
                    } else if (state.equals("06")) {
                        ticket.setOpertionType(3);
                    } else if (state.equals("09")) {
                        ticket.setOpertionType(2);
                    }
                    // Hardware type, service id and service type come from the opened service;
                    // user and account come from the stored preferences at read time.
                    ticket.setHwType(openServiceBean.getOPEN_TYPE());
                    ticket.setServiceId(openServiceBean.getSERVICE_ID());
                    ticket.setServiceType(openServiceBean.getSERVICE_TYPE());
                    ticket.setUserId(SharePreferenceManager.instance().getUserId(mContext));
                    ticket.setAccId(SharePreferenceManager.instance().getAccount(mContext));

                    eETicketRecords.add(ticket);
                }
            } else {
                break;
            }

        }
        // Reached only when nothing throws; onPostExecute closes the channel as well, so it is
        // still closed after an exception in the loop.
        SIMCardUtil.getInstance().closeChannel();
        return eETicketRecords;
    }

    /**
     * 上传交易数据
     *
     * @param operaType
     */
    public void beginUpdate(final int operaType) {
        // Posts unUpLoadRecords as a JSON array in the userOperationS field. On success RCARD goes
        // on to uploadTradingInfo through SEND_MSG_TRADINGINFO and VCARD stores the card records
        // through SEND_MSG_SUCC; the failure callbacks are empty, so the round ends and the rows
        // stay for the next one.
        Map<String, String> params = new HashMap<String, String>();
        List newList = new ArrayList();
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
                // RCARD 记录上传完成后继续上传交易数据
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
     * Runs getData on an AsyncTask so card I/O stays off the main thread; onPostExecute merges the
     * result into vCardRecords on the main thread.
     */
    public void getAllTransactionRecords(final UserOpenServiceBean openServiceBean, final int size) {
        AsyncTask<Void, Void, ArrayList<OperationBean>> task = new AsyncTask<Void, Void, ArrayList<OperationBean>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected ArrayList<OperationBean> doInBackground(Void... params) {
                ArrayList<OperationBean> eTicketRecords = null;
                // Any exception is swallowed and null is returned, so onPostExecute adds nothing
                // but can still start the VCARD pass.
                try {
                    eTicketRecords = getData(openServiceBean);
                } catch (Exception e) {

                }
                return eTicketRecords;
            }

            @Override
            protected void onPostExecute(ArrayList<OperationBean> result) {
                super.onPostExecute(result);
                SIMCardUtil.getInstance().closeChannel();
                if (result != null && result.size() > 0) {
                    vCardRecords.addAll(result);
                }
                // The VCARD pass runs even with no records read; with nothing new it ends the
                // round in uploadTradingInfo.
                if (count == size) {
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = VCARD;
                    mHandler.sendMessage(message);
                }
            }
        };
        task.execute();
    }

    /**
     * Message codes for mHandler; SEND_MSG carries the pass in arg1.
     */
    private static final int SEND_MSG = 0X01;
    private static final int SEND_MSG_RCARD = 0X06;
    private static final int SEND_MSG_SUCC = 0X02;
    private static final int SEND_MSG_FAIL = 0X03;
    private static final int SEND_MSG_LOGOUT = 0X04;
    private static final int SEND_MSG_TRADINGINFO = 0X05;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the manager; each step after a network callback or the AsyncTask goes through here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_MSG:
                    operateMsgTable(msg.arg1);
                    break;
                case SEND_MSG_SUCC:
                    // Replaces the whole stored table with the card records just posted; the next
                    // VCARD pass compares against this table, so only new card records are sent.
                    OperationBeanDao operationBeanDao = new OperationBeanDao(mContext);
                    operationBeanDao.deleteAll();
                    operationBeanDao = new OperationBeanDao(mContext);
                    operationBeanDao.addAllSystemMsgs(vCardRecords);
                    break;
                case SEND_MSG_LOGOUT:
                // Both the login retry and the end of the RCARD post continue through
                // uploadTradingInfo.
                case SEND_MSG_TRADINGINFO:
                    uploadTradingInfo();
                    break;
            }
        }
    };
}
