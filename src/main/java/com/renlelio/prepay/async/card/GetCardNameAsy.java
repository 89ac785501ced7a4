/*
 * Looks up a card name for an application AID on a background thread through GetCardNameOperator.
 * "0000" posts 4002 with the whole output. "1111", "9998" and "9999" post 4003 with the result
 * description, and "9998" also shows a re-login toast. "100", any other code and any exception
 * post 4003 with fixed text.
 */
package com.renlelio.prepay.async.card;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.renlelio.base.utils.LogHelper;
import com.renlelio.prepay.business.model.card.GetCardNameOutputVo;
import com.renlelio.prepay.business.operator.card.GetCardNameOperator;
import com.renlelio.prepay.widget.MessageSendUtil;

public class GetCardNameAsy extends AsyncTask<Handler, Object, Object> {

    private static final String TAG = "GetCardNameAsy";
    private Context mContext;
    /**
     * Passed unchanged to getCardName as the only query input.
     */
    private String appAid;

    public GetCardNameAsy(Context context, String appAid) {
        mContext = context;
        this.appAid = appAid;
    }

    @Override
    protected Object doInBackground(Handler... handler) {
        try {
            LogHelper.v(TAG, "开始调用根据appAID查询卡片名称异步类准备方法doInBackground");
            GetCardNameOperator getCardNameOperator = GetCardNameOperator.getInstance(mContext);
            GetCardNameOutputVo getCardNameOutputVo = getCardNameOperator.getCardName(appAid);
            // A null output throws, and the catch below reports it as "失败".
            String result = getCardNameOutputVo.getInfo() == null ? "" : getCardNameOutputVo.getInfo().getResult_code();
            // If info exists but its result code is null, equals throws and the catch reports
            // "失败".
            if (result.equals("0000")) {
                MessageSendUtil.ProcessMessage(handler[0], 4002, getCardNameOutputVo);
                LogHelper.d(TAG, "成功");
            } else if (result.equals("1111")) {
                MessageSendUtil.ProcessMessage(handler[0], 4003, getCardNameOutputVo.getInfo().getResult_desc());
            } else if (result.equals("9998")) {
                MessageSendUtil.ProcessMessage(handler[0], 4003, getCardNameOutputVo.getInfo().getResult_desc());
                // The toast is queued on the handler's thread, which can show UI, rather than on
                // the worker thread.
                handler[0].post(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, "超时，请重新登陆", 3000).show();
                    }
                });
            } else if (result.equals("9999")) {
                MessageSendUtil.ProcessMessage(handler[0], 4003, getCardNameOutputVo.getInfo().getResult_desc());
            } else if (result.equals("100")) {
                // "100" is mapped to a fixed network-timeout message rather than a server
                // description.
                MessageSendUtil.ProcessMessage(handler[0], 4003, "网络连接超时");
            } else {
                MessageSendUtil.ProcessMessage(handler[0], 4003, "失败");
            }
        } catch (Exception e) {
            LogHelper.e(TAG, e.getMessage(), e);
            MessageSendUtil.ProcessMessage(handler[0], 4003, "失败");
        }
        return null;
    }
}
