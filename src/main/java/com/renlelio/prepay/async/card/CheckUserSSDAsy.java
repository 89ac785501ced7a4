/*
 * Runs CheckUserSSDOperator.excute with the given parameters on a background thread and sends the
 * result to the first Handler passed to execute(). Success needs a non-null info whose result code
 * is "0000" and sends 4006; otherwise 4007 is sent.
 */
package com.renlelio.prepay.async.card;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.renlelio.base.utils.LogHelper;
import com.renlelio.prepay.business.model.BaseOutput;
import com.renlelio.prepay.business.operator.card.CheckUserSSDOperator;
import com.renlelio.prepay.widget.MessageSendUtil;

import java.util.Map;

public class CheckUserSSDAsy extends AsyncTask<Handler, Object, Object> {
    private static String TAG = "CheckUserSSDAsy";
    private Context context;
    private CheckUserSSDOperator checkUserSSDOperator;
    private Map<String, String> params;
    private BaseOutput output;

    public CheckUserSSDAsy(Context context, Map<String, String> params) {
        this.context = context;
        this.params = params;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Handler... handlers) {

        checkUserSSDOperator = CheckUserSSDOperator.getInstance(context);
        output = checkUserSSDOperator.excute(params);
        // Starting the task with no Handler argument makes handlers[0] throw
        // ArrayIndexOutOfBoundsException after the request has already run.
        if (output.getInfo() != null && "0000".equals(output.getInfo().getResult_code())) {
            // Both outcomes send the whole BaseOutput, so the receiver reads the codes and
            // descriptions itself.
            MessageSendUtil.ProcessMessage(handlers[0], 4006, output);
            LogHelper.d(TAG, "查询安全域实例成功");
        } else {
            LogHelper.d(TAG, "查询安全域实例失败");
            MessageSendUtil.ProcessMessage(handlers[0], 4007,output);
        }


        return "";
    }

}
