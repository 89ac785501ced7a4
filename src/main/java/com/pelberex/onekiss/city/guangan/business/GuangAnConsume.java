/*
 * Runs a three-step card payment between a contactless card reached over NFC and a server, and
 * reports the outcome through a ConsumeCallBack. consume stores its arguments in the shared
 * instance and reads the card number on a background task. On success it posts step 1 and gets
 * back an init APDU, order id, serial and time. The card runs that APDU, and its reply is sliced
 * into fields and posted as step 2, which returns MAC2 for the consume APDU written to the card.
 * After that write, whatever its result, the balance is read and step 3 confirm is posted.
 * Progress lives in instance fields and a static callback, so a second consume started before the
 * first ends overwrites them.
 */
package com.pelberex.onekiss.city.guangan.business;

import android.content.Context;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.widget.Toast;

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.nfc.card.Util;
import com.pelberex.onekiss.util.ProgressDialogUtils;
import com.pelberex.onekiss.util.ToastUtils;
import com.pelberex.onekiss.view.custom.SFProgrssDialog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance carries the state of one transaction at a time, from the card read
 * through to the confirm reply.
 */
public class GuangAnConsume {
    /**
     * The application id is passed with every CardReader and CardWriter call of the transaction.
     */
    private String AID = "";
    private String merchID = "";
    private String merchName = "";
    private String pointID = "";
    private String pointName = "";
    private String operator = "";
    private String passwd = "";
    private String serviceId = "";
    private String reloadAmt = "";
    private Tag mTag;
    private Context context;

    /**
     * Sent as ConsumeResult in step 3; returnConfirm compares against the literal "0", so changing
     * this value alone would break the success branch.
     */
    public static String REFUND_SCC_CODE = "0";  //写入成功
    public static String REFUND_FAIL_CODE = "1"; //写入失败
    /**
     * Result codes passed as the first argument of the callback; succ always receives SCC and
     * every fail call shown receives FAIL.
     */
    public static String SCC= "0000";
    public static String FAIL = "1111";
    public static String CANCEL = "2222";
    public static String REFUND_SCC = "申请退票成功";
    private static String WRITE_FAIL_REFUND_FAIL =  "写卡失败,消费失败";
    private static String WRITE_FAIL_REFUND_SUCC =  "消费成功";
    private static String REFUND_CANCEL = "放弃退票";
    private static String IGET_CARD_FALIL = "获取卡号失败";
    private static String IGET_CARD_BALANCE_FALIL = "获取余额失败";
    private static String INIT_CARD_FALIL = "卡片初始化失败";
    private static String INIT_CARD_ING = "正在初始化卡片，请稍候...";
    private static String CONSUME_INIT_MSG = "消费初始化中，请稍候...";
    private static String CONSUME_REQUEST_MSG = "消费请求中，请稍候...";
    private static String REFUND_ING = "正在收单...";
    private static String SAVE_REFUND_MSG = "正在保存退票信息，请稍候...";
    private static String DATA_ERR = "获取卡片内数据异常";

    
    /**
     * RqstStep value sent with each of the three server requests, in order init, request, confirm.
     */
    private static String STEP_ONE = "1";   
    private static String STEP_TWO = "2";
    private static String STEP_THREE = "3";
    
    /**
     * Filled by the card read in getCardNo, then sent as CardId in step 2 and returned through
     * succ.
     */
    private String cardNo = "";
    /**
     * Holds the raw balance response string, or "" when that read fails; sent in step 3 and handed
     * to succ.
     */
    private String cardBalance = "";
    
    /**
     * All three come from the step 1 reply; orderId is resent in steps 2 and 3, and time is sent
     * in step 2 and embedded in the consume APDU.
     */
    private String orderId = null;
    private String consumeSerial = null;
    private String time = null;
 
    /**
     * Static, so it is shared by every use of the class; saveData replaces it on each consume.
     */
    private static ConsumeCallBack callBack;
    
    private SFProgrssDialog m_customProgrssDialog = null; 
    /**
     * succ is reached only when the card write succeeded and the confirm request succeeded; every
     * other exit calls fail.
     */
    public interface ConsumeCallBack{
        void succ(String code,String cardNo,String balance,String msg);
        void fail(String code, String msg);
    }
    
    public static GuangAnConsume instance = null;
    /**
     * Creates the instance on first call without any locking.
     */
    public static GuangAnConsume getInstance(){
        if(instance == null)
            instance = new GuangAnConsume();
        return instance;
    }
    private GuangAnConsume(){
    }
 
    /*
     * 把参数保存起来
     */
    private void saveData(Context mContext,Tag tag,String aid,String MerchID,
            String MerchName,String PointID,String PointName,String Operator,
            String Passwd,String ServiceId,String ParValue,ConsumeCallBack call){
        // Stores every input so the later asynchronous steps, which take no arguments, can reach
        // them; both callback assignments set the same static field.
        mTag = tag;
        this.context = mContext;
        this.callBack = call;
        AID = aid;
        merchID = MerchID;
        merchName = MerchName;
        pointID = PointID;
        pointName = PointName;
        operator = Operator;
        passwd = Passwd;
        serviceId = ServiceId;
        reloadAmt = ParValue;
        GuangAnConsume.callBack = call;
    }
    /**
     * Returns at once; the outcome arrives later through the callback after the card and server
     * steps finish.
     */
    public void consume(Context context,Tag tag,String AID,String MerchID,
            String MerchName,String PointID,String PointName,String Operator,
            String Passwd,String ServiceId,String parValue,ConsumeCallBack callBack){
        saveData(context,tag,AID,MerchID,
                 MerchName,PointID,PointName,Operator,
                Passwd,ServiceId,parValue,callBack);
        getCardNo();
    }
 
    private void getCardNo() {
        // doInBackground does the card I/O off the UI thread; onPostExecute runs on the UI thread
        // and starts the next step.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                try {
                   // The response to this fixed command is taken as the card number; any exception
                   // is swallowed and leaves result as "".
                   cardNo = CardReader.sendAPDUCmd(mTag, AID, "00B0950C08");
                   result = cardNo;
                } catch (Exception e) {
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                    // An empty read ends the transaction with a fail before anything is sent to
                    // the server.
                    if (result == null || result.equals("")) {
                        callBack.fail(FAIL, IGET_CARD_FALIL);
                    } else {
                        cardConsumeInit(setConsumeInitData());
                    }
            } 
        };
        task.execute();
    }
    /**
     * showMsg and resultCode only pass through to returnConfirm; a failed balance read doesn't
     * stop the confirm, it is sent with an empty balance.
     */
    private void getCardBalance(final String showMsg,final String resultCode) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                try {
                   cardBalance = CardReader.sendAPDUCmd(mTag, AID, "805C000204");
                   result = cardBalance;
                } catch (Exception e) {
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                    if (result == null || result.equals("")) {
                        cardBalance = "";
                        returnConfirm(showMsg,resultCode);
                    } else {
                        // The converted value is not stored, so cardBalance keeps the raw response
                        // string that step 3 sends.
                        new StringBuilder(String.valueOf(Util.Hex2Ten(result))).toString();
                        returnConfirm(showMsg,resultCode);
                    }
            } 
        };
        task.execute();
    }
    /**
     * Step 1 body; ReloadAmt is the parValue given to consume.
     */
    private JSONObject setConsumeInitData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("RqstStep", STEP_ONE);
        params.put("ReloadAmt", reloadAmt);
        params.put("ServiceId", serviceId);
        params.put("MerchID", merchID);
        params.put("MerchName",merchName);
        params.put("PointID", pointID);
        params.put("PointName", pointName);
        params.put("Operator", operator);
        params.put("Passwd", passwd);
        return new JSONObject(params);
    }
    
    /**
     * An empty reply, invalid JSON or any missing key ends in fail; only a complete reply moves on
     * to the card init.
     */
    private void cardConsumeInit(JSONObject params) {
        VolleyNetworkHelper.doPostResultJson(this.context,
                ServiceUrlConstant.CARD_CONSUME_INIT, params, CONSUME_INIT_MSG,
                new VolleyNetworkHelper.PostResponseCallBack() {
                    @Override
                    public void SuccResponse(String result) {
                        if (!StringUtils.isEmptyNull(result)) {
                            JSONObject object = null;
                            try {
                                object = new JSONObject(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callBack.fail(FAIL, context.getString(R.string.data_exception));
                                return;
                            }
                            String APDU = null;
                            try {
                                // getString throws when a key is absent, so APDU, OrderId,
                                // ConsumeSerial and Time must all be present.
                                APDU = object.getString("APDU");
                                orderId = object.getString("OrderId");
                                consumeSerial = object.getString("ConsumeSerial");
                                time = object.getString("Time");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callBack.fail(FAIL, context.getString(R.string.data_exception));
                                return;
                            }
                            
                            initWriteCardTask(APDU);
                        } else {
                            callBack.fail(FAIL, context.getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void ErrorResponse(String code, String msg) {
                        // The server message is shown as a toast, while the callback receives the
                        // generic network error string instead.
                        ToastUtils.showToast(context, msg, Toast.LENGTH_LONG);
                        callBack.fail(FAIL, context.getString(R.string.net_err));
                    }

                    @Override
                    public void NetErrorResponse() {
                        ToastUtils.showToast(context, context.getString(R.string.net_err),
                                Toast.LENGTH_LONG);
                        callBack.fail(FAIL, context.getString(R.string.net_err));
                    }
                    @Override
                    public void LogoutResponse() {
                    }
                }, true);
    }
    
    
    
    /**
     * The progress dialog is shown before the card work and dismissed before the result is
     * checked.
     */
    private void initWriteCardTask(final String apdu) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showDialog(context,INIT_CARD_ING);
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // A non-empty reply means the init worked; an exception, including one from a
                    // null reply, also yields "", so result is never null below.
                    String rs = CardWriter.getInstance().initConsume(AID, apdu, mTag);
                    if (!rs.equals("")) {
                        return rs;
                    }
                    return "";
                } catch (Exception e) {
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                dismissDialog();
                // An empty result ends the transaction with INIT_CARD_FALIL; otherwise the reply
                // goes on to step 2.
                if (result.equals("")) {
                    // 提示终端初始化失败
                    callBack.fail(FAIL, INIT_CARD_FALIL);
                } else {
                    // 发送消费请求 RqstStep = 2
                    returnRequest(result);
                }
            }
        };
        task.execute();
    }
    /**
     * Slices the init reply by fixed offsets; a reply shorter than 30 chars throws and ends in
     * fail. Example: "0000271000010000000102AABBCCDD" gives balance "00002710", serial "0001",
     * overdraft "000000", key version "01", algorithm "02", random "AABBCCDD".
     */
    private void returnRequest(String initCardRes){
        // This local shadows the field of the same name, so the field is not updated here.
        String cardBalance;//=[10...……08位]
        String transSerialNumber;//=[10...……4 位]
        String overdraftLimit;//=[10...……6 位]
        String keyVer;//=[10...……2 位]
        String algIdentify;//=[10...……2 位]
        String cardRandom;
        try{
            cardBalance = initCardRes.substring(0, 8);
            transSerialNumber = initCardRes.substring(8, 12);
            overdraftLimit = initCardRes.substring(12, 18);
            keyVer = initCardRes.substring(18, 20);
            algIdentify = initCardRes.substring(20, 22);
            cardRandom = initCardRes.substring(22, 30);
        }catch(Exception e1){
            callBack.fail(FAIL, INIT_CARD_FALIL);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("RqstStep", STEP_TWO);
        params.put("OrderID", orderId);
        params.put("CardId", cardNo);
        params.put("ConsumeAmount", reloadAmt);
        params.put("CardBalance", cardBalance);
        params.put("TransSerialNumber", transSerialNumber);
        params.put("OverdraftLimit", overdraftLimit);
        params.put("KeyVer", keyVer);
        params.put("AlgIdentify", algIdentify);
        params.put("CardRandom", cardRandom);
        params.put("Time", time);
        // A null result means the map could not be turned into JSON, and the transaction ends with
        // DATA_ERR.
        JSONObject JS = handleUploadingData(params);
        if(JS == null){
            callBack.fail(FAIL, DATA_ERR);
            return;
        }
        VolleyNetworkHelper.doPostResultJson(this.context,
                ServiceUrlConstant.CARD_CONSUME_REQUEST, JS, CONSUME_REQUEST_MSG,
                new VolleyNetworkHelper.PostResponseCallBack() {
                    @Override
                    public void SuccResponse(String result) {
                        String MAC2 = null;
                        // MAC2 stays null when the reply is empty, not JSON or lacks the key,
                        // which leads to the fail branch.
                        if (!StringUtils.isEmptyNull(result)) {
                            JSONObject object = null;
                            try {
                                object = new JSONObject(result);
                                MAC2 = object.getString("MAC2");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!StringUtils.isEmptyNull(MAC2)) {
                            // The consume APDU is this fixed prefix, then time from step 1, then
                            // the MAC2 just received.
                            String consume_apdu = "805401000F00000001"
                                    + time + MAC2;
                             writeCardTask(consume_apdu);
                        } else {
                            callBack.fail(FAIL, context.getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void ErrorResponse(String code, String msg) {
                        ToastUtils.showToast(context, msg, Toast.LENGTH_LONG);
                        callBack.fail(FAIL, context.getString(R.string.net_err));
                    }

                    @Override
                    public void NetErrorResponse() {
                        ToastUtils.showToast(context, context.getString(R.string.net_err),
                                Toast.LENGTH_LONG);
                        callBack.fail(FAIL, context.getString(R.string.net_err));
                    }
                    @Override
                    public void LogoutResponse() {
                    }
                }, true);
    }
    
    /**
     * Writes the consume APDU and always moves on to the balance read, so the server gets a
     * confirm for both outcomes.
     */
    private void writeCardTask(final String apdu) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showDialog(context,REFUND_ING);
            }

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                try {
                    result = CardWriter.getInstance().consume(AID, apdu, mTag);
                } catch (Exception e) {

                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                dismissDialog();
                // An empty result or CardWriter.FAIL is confirmed with "1"; any other result with
                // "0".
                if(StringUtils.isEmpty(result) || result.equals(CardWriter.FAIL))
                     getCardBalance(SAVE_REFUND_MSG,REFUND_FAIL_CODE);
                else
                     getCardBalance(SAVE_REFUND_MSG,REFUND_SCC_CODE);
            }
        };
        task.execute();
    }

    /*
     * 消费确认
     * 无论写卡成功或失败，都要向服务器发送确认信息
     */
    public void returnConfirm(final String showMsg,final String resultCode) {
        // Step 3 body; CardBalance is whatever getCardBalance left in the field, raw hex or "".
        Map<String, String> params = new HashMap<String, String>();
        params.put("RqstStep", STEP_THREE);
        params.put("OrderID", orderId);
        params.put("ConsumeResult", resultCode);
        params.put("CardBalance", cardBalance);
        JSONObject JS = new JSONObject(params);
        VolleyNetworkHelper.doPostResultJson(this.context,
                ServiceUrlConstant.CARD_CONSUME_CONFIRM, JS,
                showMsg, new VolleyNetworkHelper.PostResponseCallBack() {
                    @Override
                    public void SuccResponse(String result) {
                        // A failed write still ends in fail even after a successful confirm, and a
                        // failed confirm request ends in fail even after a successful write.
                        if(resultCode.equals("0")){
                            callBack.succ(SCC, cardNo, cardBalance, WRITE_FAIL_REFUND_SUCC);
                        } else {
                            callBack.fail(FAIL, WRITE_FAIL_REFUND_FAIL);
                        }
                    }

                    @Override
                    public void ErrorResponse(String coded, String msg) {
                        callBack.fail(FAIL, msg);
                    }
                    @Override
                    public void NetErrorResponse() {
                        callBack.fail(FAIL, context.getString(R.string.net_err));
                    }
                    @Override
                    public void LogoutResponse() {
                    }
                }, true);
    }
    
    /**
     * Serialises the map with Gson and parses it back into a JSONObject; returns null if that
     * parse fails.
     */
    private JSONObject handleUploadingData(Map<String, String> params) {
        Gson gson = new Gson();
        String json = gson.toJson(params);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    
    /**
     * Keeps only the most recently shown dialog, so dismissDialog hides that one; showing a second
     * before dismissing loses the reference to the first.
     */
    private void showDialog(Context context,String msg){
        m_customProgrssDialog = ProgressDialogUtils.showCustomProgrssDialog(context, msg, true);
    }
    private void dismissDialog(){
        ProgressDialogUtils.hideCustomProgressDialog(m_customProgrssDialog);
    }
    
}
