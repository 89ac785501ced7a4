/*
 * Fetches an auth code on a background thread through GetAuthCodeOperator, using the parameter map
 * given at construction. The result code is turned into a message on the first Handler passed to
 * execute. "0000" posts 4017 with the whole output. "1111", "9998" and "9999" post 4018 with the
 * server's result description. "100" posts a network-timeout text, and any other code or an
 * exception posts "失败".
 */
package com.renlelio.prepay.async.card;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.renlelio.base.utils.LogHelper;
import com.renlelio.prepay.business.model.card.GetAuthCodeOutputVo;
import com.renlelio.prepay.business.operator.card.GetAuthCodeOperator;
import com.renlelio.prepay.widget.MessageSendUtil;

import java.util.Map;

public class GetAuthCodeAsy extends AsyncTask<Handler, Object, Object> {
    private static final String TAG = "GetSessionAsy";
    private Context mContext;
    private Map<String, String> mParams;

    public GetAuthCodeAsy(Context context, Map<String, String> params) {
        mContext = context;
        mParams = params;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected Object doInBackground(Handler... handler) {

        try {
            LogHelper.v(TAG, "开始调用authCode异步类准备方法doInBackground");
            GetAuthCodeOperator getAuthCodeOperator = GetAuthCodeOperator.getInstance(mContext);
            // Defaults to "", so a null output, info or code falls to the final else branch
            // instead of failing on equals.
            String resultNo = "";
            GetAuthCodeOutputVo getAuthCodeOutputVo = getAuthCodeOperator.getAuthCodeOperator(mParams);
            if (getAuthCodeOutputVo != null && getAuthCodeOutputVo.getInfo() != null && getAuthCodeOutputVo.getInfo().getResult_code() != null) {
                resultNo = getAuthCodeOutputVo.getInfo().getResult_code();
            }
            if (resultNo.equals("0000")) {
                // execute must be given at least one Handler; only handler[0] is used.
                MessageSendUtil.ProcessMessage(handler[0], 4017, getAuthCodeOutputVo);
                LogHelper.d(TAG, "成功");
            } else if (resultNo.equals("1111")) {
                MessageSendUtil.ProcessMessage(handler[0], 4018, getAuthCodeOutputVo.getInfo().getResult_desc());
            } else if (resultNo.equals("9998")) {
                MessageSendUtil.ProcessMessage(handler[0], 4018, getAuthCodeOutputVo.getInfo().getResult_desc());
                // The toast is posted to the handler's thread because doInBackground runs off the
                // UI thread.
                handler[0].post(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, "超时，请重新登陆", 3000).show();
                    }
                });
            } else if (resultNo.equals("9999")) {
                MessageSendUtil.ProcessMessage(handler[0], 4018, getAuthCodeOutputVo.getInfo().getResult_desc());
            } else if (resultNo.equals("100")) {
                // "100" carries no server description, so a fixed network-timeout text is sent
                // instead.
                MessageSendUtil.ProcessMessage(handler[0], 4018, "网络连接超时");
            } else {
                MessageSendUtil.ProcessMessage(handler[0], 4018, "失败");
            }
        } catch (Exception e) {
            LogHelper.e(TAG, e.getMessage(), e);
            MessageSendUtil.ProcessMessage(handler[0], 4018, "失败");
        }
        return null;
    }
}
