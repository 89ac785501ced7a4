/*
 * Sends a list of smart-card command strings to the secure element on a background thread and
 * reports progress and results to a Handler. instructExecuteSSD sends the entries in list order
 * through SPApplication and stores each response back into its Ins_Info. It stops at the first
 * step that returns null, does not end in "9000", or throws. It then joins the entries into an
 * "id,result,tag" string, with entries separated by ":", and keeps it in ins_resp_info.
 * onPostExecute posts 4015 with that string, or 4016 if the returned value is null.
 */
package com.renlelio.prepay.async.card;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import cn.sysavex.wallet.sp.SPApplication;

import com.renlelio.base.utils.LogHelper;
import com.renlelio.prepay.business.model.card.Ins_Info;
import com.renlelio.prepay.widget.MessageSendUtil;

import java.util.List;

public class ExcuteInstructionAsyUincomWallet extends AsyncTask<String, String, String> {
    private static final String TAG = "ExcuteInstructionAsyUincomWallet";
    private Handler handler;
    private List<Ins_Info> insList;
    /**
     * Selects the branch in instructExecuteSSD: 0 runs the first loop and any other value runs the
     * second.
     */
    private long index;
    /**
     * Only read in the non-zero branch, where "1" makes PERSONALIZATION steps post 4014 with
     * "100".
     */
    private String resultFlag;
    private SPApplication app;

    private String type;

    public ExcuteInstructionAsyUincomWallet(Handler handler, List<Ins_Info> list,
                                            long index, String resultFlag, Context context, SPApplication app) {
        this.handler = handler;
        this.insList = list;
        this.index = index;
        this.resultFlag = resultFlag;
        this.app = app;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String rresult = "true";
        // rresult starts as "true", so instructExecuteSSD returns "0000" here.
        rresult = instructExecuteSSD(rresult);
        return rresult;
    }

    protected void onPostExecute(String rresult) {
        super.onPostExecute(rresult);

        // The payload is the joined string that instructExecuteSSD stored before returning.
        if (rresult != null) {
            MessageSendUtil.ProcessMessage(handler,
                    4015, ins_resp_info);
        } else {
            MessageSendUtil.ProcessMessage(handler,
                    4016, null);
        }
    }

    /**
     * Holds null until instructExecuteSSD fills it; onPostExecute runs after doInBackground, so it
     * sees the finished string.
     */
    String ins_resp_info = null;

    /**
     * 调用SSD指令(personalization或application）
     *
     * @param rresult
     * @return
     */
    public String instructExecuteSSD(String rresult) {
        if (index == 0) {
            String result = null;

            // In this branch, 4014 is posted once before any command and again after each
            // successful step.
            MessageSendUtil.ProcessMessage(handler,
                    4014, null);
            for (int i = 0; i < insList.size(); i++) {
                Ins_Info ins = insList.get(i);
                String insStr = ins.getInsReq();
                try {
                    if (("SELECT").equals(ins.getAtomtaskTag())) {
                        // Closes any channel that is already open, so the SELECT entry opens a
                        // fresh one with the whole command string.
                        if (SPApplication.isSEConnected())
                            SPApplication.closeSEChannel();
                        result = SPApplication.openSEChannel(insStr);

                    } else {
                        // For a command starting "00A4", the two hex characters at 8–10 give a
                        // byte length and that many bytes follow from position 10. For example,
                        // "00A40400051122334455" gives length 5 and opens a channel with
                        // "1122334455".
                        if (insStr.startsWith("00A4")) {
                            int length = Integer.parseInt(insStr.substring(8, 10), 16);
                            String queryAppStr = insStr.substring(10, (int) (10 + length * 2));
                            Log.d("index 0 AID", queryAppStr);
                            result = SPApplication.openSEChannel(queryAppStr);
                        } else {
                            result = SPApplication.transceiveAPDU(insStr);
                        }
                    }
                    // A null response stores "" and stops the loop. A response without a trailing
                    // "9000" stores the raw response and stops. Entries after the stop keep
                    // whatever result they already held.
                    if (result == null) {
                        ins.setResult("");
                        break;
                    } else if (!result.endsWith("9000")) {
                        ins.setResult(result);
                        break;
                    }

                } catch (Exception e) {
                    LogHelper.e(TAG, "onPostExecute Exception====" + e.toString());
                    e.printStackTrace();
                    // A parse or channel error is recorded as an empty result and ends the loop,
                    // the same way a null response does.
                    ins.setResult("");
                    break;
                }
                // The response is stored only after it passes the status check, then progress is
                // posted.
                ins.setResult(result);
                MessageSendUtil.ProcessMessage(handler,
                        4014, null);
            }
            // Every entry is joined, including entries that were never reached; a null result
            // concatenates as "null".
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < insList.size(); i++) {
                Ins_Info ins = insList.get(i);

                if (i == 0) {
                    sb.append(ins.getAtomTaskId() + "," + ins.getResult() + ","
                            + ins.getAtomtaskTag());
                } else {
                    sb.append(":" + ins.getAtomTaskId() + "," + ins.getResult() + ","
                            + ins.getAtomtaskTag());
                }
            }
            ins_resp_info = sb.toString();
            LogHelper.d(TAG,
                    "onPostExecute if ins_resp_info:"
                            + ins_resp_info);
        } else {

            String result = null;
            for (int i = 0; i < insList.size(); i++) {

                Ins_Info ins = insList.get(i);
                String insStr = ins.getInsReq();
                try {
                    // Only PERSONALIZATION entries get channel handling. Every other entry,
                    // whatever its tag, is sent as a plain command through transceiveAPDU.
                    if (ins != null && ins.getAtomtaskTag() != null && ins.getAtomtaskTag().equals("PERSONALIZATION")) {
                        if (insStr.startsWith("00A4")) {
                            LogHelper.d(TAG, "close SEChannel");
                            // Unlike the first branch, this closes the channel without first
                            // checking isSEConnected.
                            SPApplication.closeSEChannel();
                            int len = Integer.parseInt(insStr.substring(8, 10), 16);
                            LogHelper.d(TAG, "close APPChannel:"
                                    + insStr.substring(10, (int) (10 + len * 2)));
                            result = SPApplication.openSEChannel(insStr.substring(10,
                                    (int) (10 + len * 2)));
                            LogHelper.d(TAG, "close APPChannel result:"
                                    + result);

                        } else
                            result = SPApplication.transceiveAPDU(insStr);
                    } else
                        result = SPApplication.transceiveAPDU(insStr);
                    if (result == null) {
                        ins.setResult("");
                        break;
                    } else if (!result.endsWith("9000")) {
                        ins.setResult(result);
                        break;
                    }

                } catch (Exception e) {
                    LogHelper.e(TAG,
                            "onPostExecute exception else:"
                                    + e.toString());
                    e.printStackTrace();
                    ins.setResult("");
                    break;
                }
                ins.setResult(result);

                if (ins != null && ins.getAtomtaskTag() != null && ins.getAtomtaskTag().equals("PERSONALIZATION"))
                    resultFlag.equals("0");

                // The "100" payload is sent only for a successful PERSONALIZATION step when
                // resultFlag is "1"; every other successful step posts null.
                if (ins != null && ins.getAtomtaskTag() != null && ins.getAtomtaskTag().equals("PERSONALIZATION") && resultFlag.equals("1"))
                    MessageSendUtil.ProcessMessage(handler, 4014, "100");
                else
                    MessageSendUtil.ProcessMessage(handler, 4014, null);

            }
            LogHelper.d(TAG, "for apdu over ");

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < insList.size(); i++) {
                Ins_Info ins = insList.get(i);
                if (i == 0)
                    sb.append(ins.getAtomTaskId() + "," + ins.getResult() + ","
                            + ins.getAtomtaskTag());
                else
                    sb.append(":" + ins.getAtomTaskId() + "," + ins.getResult()
                            + "," + ins.getAtomtaskTag());
            }
            ins_resp_info = sb.toString();
            LogHelper.d(TAG,
                    "onPostExecute else ins_resp_info:" + ins_resp_info);
        }
        // "0000" when rresult is non-null and "1111" otherwise. The loops themselves do not change
        // rresult.
        return rresult != null ? "0000" : "1111";
    }
}
