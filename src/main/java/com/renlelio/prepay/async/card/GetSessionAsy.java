/*
 * Requests session info on a background thread through GetSessionOperator and maps the result code
 * to a message on the first Handler passed to execute. "0000" posts 4017 with the whole output.
 * "1111", "9998" and "9999" post 4018 with the result description, and "9998" adds a re-login
 * toast. "100", unknown codes and exceptions post 4018 with fixed text. It uses the same 4017/4018
 * codes as GetAuthCodeAsy.
 */
package com.renlelio.prepay.async.card;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.renlelio.base.utils.LogHelper;
import com.renlelio.prepay.business.model.card.GetSessionOutputVo;
import com.renlelio.prepay.business.operator.card.GetSessionOperator;
import com.renlelio.prepay.widget.MessageSendUtil;

import java.util.Map;

public class GetSessionAsy extends AsyncTask<Handler, Object, Object> {
    private static final String TAG = "GetSessionAsy";
    private String mPhone;
    private Context mContext;
    private Map<String, String> mParams;
    /**
     * This constructor stores only the phone, leaving mParams null, so getSessionInfo receives
     * null.
     */
    public GetSessionAsy(Context context, String phone) {
        mContext = context;
        mPhone = phone;
    }
    public GetSessionAsy(Context context, Map<String, String> params) {
        mContext = context;
        mParams = params;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected Object doInBackground(Handler... handler) {

        try {
            LogHelper.v(TAG, "开始调用session异步类准备方法doInBackground");
            GetSessionOperator getSessionOperator = GetSessionOperator.getInstance(mContext);
            // Defaults to "" so a null output, info or code reaches the final else and posts "失败".
            String resultCode = "";
            GetSessionOutputVo getSessionOutputVo = getSessionOperator.getSessionInfo(mParams);
            if (getSessionOutputVo != null && getSessionOutputVo.getInfo() != null && getSessionOutputVo.getInfo().getResult_code() != null) {
                resultCode = getSessionOutputVo.getInfo().getResult_code();
            }
            if (resultCode.equals("0000")) {
                MessageSendUtil.ProcessMessage(handler[0], 4017, getSessionOutputVo);
                LogHelper.d(TAG, "成功");
            } else if (resultCode.equals("1111")) {
                MessageSendUtil.ProcessMessage(handler[0], 4018, getSessionOutputVo.getInfo().getResult_desc());
            } else if (resultCode.equals("9998")) {
                MessageSendUtil.ProcessMessage(handler[0], 4018, getSessionOutputVo.getInfo().getResult_desc());
                // Posting to the handler makes the toast run on that handler's thread, not the
                // background thread.
                handler[0].post(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, "超时，请重新登陆", 3000).show();
                    }
                });
            } else if (resultCode.equals("9999")) {
                MessageSendUtil.ProcessMessage(handler[0], 4018, getSessionOutputVo.getInfo().getResult_desc());
            } else if (resultCode.equals("100")) {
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
