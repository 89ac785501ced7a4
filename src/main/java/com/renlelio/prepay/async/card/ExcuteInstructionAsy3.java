/*
 * Sends a list of command strings to a secure element through SpAppUtil on a background thread,
 * records each reply on its Ins_Info, and reports progress and a summary to a Handler.
 * doInBackground calls instructExecuteSSD, which walks the list in order. The walk stops at the
 * first null reply, the first reply not ending in 9000, or an exception, and the joined replies
 * are stored in ins_resp_info. onPostExecute then sends 4015 with that summary. The index field
 * picks one of two modes, and resultFlag changes the progress message in the second.
 */
package com.renlelio.prepay.async.card;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import cn.sysavex.wallet.sp.SpAppUtil;

import com.renlelio.base.utils.LogHelper;
import com.renlelio.prepay.business.model.card.Ins_Info;
import com.renlelio.prepay.widget.MessageSendUtil;

import java.util.List;

public class ExcuteInstructionAsy3 extends AsyncTask<String, String, String> {
    private final static String TAG = "ExcuteInstructionAsy3";
    private Handler handler;
    private List<Ins_Info> insList;
    /**
     * Zero selects the first mode; any other value selects the mode that handles PERSONALIZATION
     * commands.
     */
    private long index;
    private String type;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute after
     * doInBackground returns, so the summary is complete when it is sent.
     */
    private String ins_resp_info = null;
    private String resultFlag;
    private SpAppUtil app;

    public ExcuteInstructionAsy3(
            Handler handler, List<Ins_Info> insList, long index, String resultFlag,
            Context context,SpAppUtil app) {
        this.handler = handler;
        this.insList = insList;
        this.index = index;
        this.resultFlag = resultFlag;
        this.app = app;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    // 执行指令
    @Override
    protected String doInBackground(String... params) {
        String result = null;
        String rresult = "true";

        // The argument is non-null, so instructExecuteSSD returns "0000" and onPostExecute takes
        // the 4015 branch.
        result = instructExecuteSSD(rresult);

        return result;
    }

    @Override
    protected void onPostExecute(String rresult) {
        super.onPostExecute(rresult);

        if (rresult != null) {
            MessageSendUtil.ProcessMessage(handler, 4015, ins_resp_info);
        } else {
            MessageSendUtil.ProcessMessage(handler, 4016, null);
        }
    }

    public String instructExecuteSSD(final String rresult) {

        if (index == 0) {
            String result = null;
            // One 4014 is sent before the loop and one after each successful command, so the
            // receiver sees one more message than the number of commands that succeeded.
            MessageSendUtil.ProcessMessage(handler, 4014, null);
            for (int i = 0; i < insList.size(); i++) {
                Ins_Info ins_Info = insList.get(i);
                String command = ins_Info.getInsReq();
                try {
                    if ("SELECT".equals(ins_Info.getAtomtaskTag())){
                        try {
                            // Closing first keeps a single open channel; any failure to close is
                            // ignored so that the open still runs.
                            app.closeChannel();
                        }catch (Exception e){

                        }
                        result = app.openChannel(command);
                    }else if (command.startsWith("00A4")) {
                        // Characters 8 to 10 hold the data length as one hex byte, and that many
                        // bytes follow as the AID: for 00A4040003112233 the length is 3 and the
                        // AID is 112233.
                        int length = Integer.parseInt(command.substring(8, 10), 16);
                        String aid = command.substring(10,length*2+10);
                        Log.d("index 0 AID",aid);
                        result = app.openChannel(aid);
                    }else {
                        result = app.transmit(command);
                    }

                    // On a stop, the failing entry gets an empty result for a null reply, or the
                    // raw reply otherwise; later entries keep whatever result they already held.
                    if (result == null) {
                        ins_Info.setResult("");
                        break;
                    } else if (!result.endsWith("9000")) {
                        ins_Info.setResult(result);
                        break;
                    }
                } catch (Exception e) {
                    LogHelper.e(TAG,"onPostExecute Exception====" + e.toString());
                    e.printStackTrace();
                    ins_Info.setResult("");
                    break;
                }
                ins_Info.setResult(result);
                MessageSendUtil
                        .ProcessMessage(handler, 4014, null);
            }
            // Entries are atomTaskId,result,atomtaskTag joined by colons, for example
            // 1,R1,SELECT:2,R2,X; this runs even after a break, so every entry is listed.
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < insList.size(); i++) {
                Ins_Info ins_Info = insList.get(i);
                if (i == 0) {
                    sb.append(ins_Info.getAtomTaskId() + ","
                            + ins_Info.getResult() + ","
                            + ins_Info.getAtomtaskTag());
                } else
                    sb.append(":" + ins_Info.getAtomTaskId() + ","
                            + ins_Info.getResult() + ","
                            + ins_Info.getAtomtaskTag());
            }
            ins_resp_info = sb.toString();
            LogHelper.d(TAG,"onPostExecute if ins_resp_info:"+ins_resp_info);
        } else {
            String result = null;
            for (int i = 0; i < insList.size(); i++) {
                Ins_Info ins_Info = insList.get(i);
                String command = ins_Info.getInsReq();
                try {
                    // Only PERSONALIZATION entries may switch applets; any other entry, even one
                    // starting with 00A4, goes to transmit.
                    if (ins_Info != null
                            && ins_Info.getAtomtaskTag() != null
                            && ins_Info.getAtomtaskTag().equals("PERSONALIZATION")) {
                        if (command.startsWith("00A4")) {
                            LogHelper.d(TAG,"close SEChannel");
                            // Unlike the SELECT path, a failing close is not caught on its own
                            // here, so it ends the loop through the catch below with an empty
                            // result.
                            app.closeChannel();
                            int length = Integer.parseInt(command.substring(8, 10), 16);
                            LogHelper.d(TAG,"close APPChannel:"+command.substring(10, length*2+10));
                            result = app.openChannel(command.substring(10, length*2+10));
                            LogHelper.d(TAG,"close APPChannel result:"+result);
                        }else {
                            result = app.transmit(command);
                        }
                    } else {
                        result = app.transmit(command);
                    }

                    if (result == null) {
                        ins_Info.setResult("");
                        break;
                    } else if (!result.endsWith("9000")) {
                        ins_Info.setResult(result);
                        break;
                    }
                } catch (Exception e) {
                    LogHelper.e(TAG,"onPostExecute exception else:" + e.toString());
                    e.printStackTrace();
                    ins_Info.setResult("");
                    break;
                }
                ins_Info.setResult(result);
                if (ins_Info != null
                        && ins_Info.getAtomtaskTag() != null
                        && ins_Info.getAtomtaskTag().equals("PERSONALIZATION")  ) {
                    if (!resultFlag.equals("0")) {
                    }
                }
                // A successful PERSONALIZATION command sends 4014 with "100" when resultFlag is
                // "1"; every other case sends 4014 with null. resultFlag is read only for
                // PERSONALIZATION entries, so a null flag matters only there.
                if (ins_Info != null
                        && ins_Info.getAtomtaskTag() != null
                        && ins_Info.getAtomtaskTag().equals("PERSONALIZATION")  && resultFlag.equals("1")) {
                    MessageSendUtil
                            .ProcessMessage(handler, 4014,"100");
                } else {
                    MessageSendUtil
                            .ProcessMessage(handler, 4014,null);
                }
            }

            LogHelper.d(TAG,"for apdu over ");
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < insList.size(); i++) {
                Ins_Info ins_Info = insList.get(i);
                if (i == 0) {
                    sb.append(ins_Info.getAtomTaskId() + ","
                            + ins_Info.getResult() + ","
                            + ins_Info.getAtomtaskTag());
                } else
                    sb.append(":" + ins_Info.getAtomTaskId() + ","
                            + ins_Info.getResult() + ","
                            + ins_Info.getAtomtaskTag());
            }
            ins_resp_info = sb.toString();
            LogHelper.d(TAG,"onPostExecute else ins_resp_info:" + ins_resp_info);
        }
        // Depends only on whether the argument is null, not on how the commands went; failures
        // show only in the results of the individual entries.
        return rresult == null ? "1111" : "0000";
    }

}
