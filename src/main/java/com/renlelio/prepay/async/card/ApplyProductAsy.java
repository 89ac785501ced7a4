/*
 * Runs ApplyProductOperator.excute with the given parameters on a background thread and reports
 * the outcome to the first Handler passed to execute(). A response counts as success only when its
 * info is present with result code "0000". Success sends message 4004 with the whole output;
 * anything else sends 4005 with a text.
 */
package com.renlelio.prepay.async.card;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.renlelio.base.utils.LogHelper;
import com.renlelio.prepay.business.model.BaseOutput;
import com.renlelio.prepay.business.operator.card.ApplyProductOperator;
import com.renlelio.prepay.widget.MessageSendUtil;

import java.util.Map;

public class ApplyProductAsy extends AsyncTask<Handler, Object, Object> {
    private static String TAG = "ApplyProductOperator";
    private Context context;
    private ApplyProductOperator applyProductOperator;
    private Map<String, String> params;
    private BaseOutput output;

    public ApplyProductAsy(Context context, Map<String, String> params) {
        this.context = context;
        this.params = params;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Handler... handlers) {

        applyProductOperator = ApplyProductOperator.getInstance(context);
        output = applyProductOperator.excute(params);
        if (output.getInfo() != null && "0000".equals(output.getInfo().getResult_code())) {
            MessageSendUtil.ProcessMessage(handlers[0], 4004, output);
            LogHelper.d(TAG, "成功");
        } else {
            // The failure text is the description from info, or output.getResult() when info is
            // missing.
            MessageSendUtil.ProcessMessage(handlers[0], 4005, output.getInfo() == null ? output.getResult() : output.getInfo().getResult_desc());
        }


        // The return value goes nowhere, since no onPostExecute is defined.
        return "";
    }

}
