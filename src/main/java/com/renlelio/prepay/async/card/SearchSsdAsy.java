/*
 * Runs SearchSsdOperator.searchSsd on a background thread and routes the outcome to the first
 * Handler passed to execute.
 */
package com.renlelio.prepay.async.card;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.renlelio.base.utils.LogHelper;
import com.renlelio.prepay.business.model.card.SearchSsdOutputVo;
import com.renlelio.prepay.business.operator.card.SearchSsdOperator;
import com.renlelio.prepay.widget.MessageSendUtil;

import java.util.Map;

/**
 * Queries secure-domain info. It posts 4000 on "0000" and 4001 otherwise, and both carry the whole
 * output; 4001 carries null when the query throws.
 */
public class SearchSsdAsy extends AsyncTask<Handler, Object, Object> {

    private static final String TAG = "SearchSsdAsy";
    private Context mContext;
    private Map<String, String> mParams;

    /**
     * This constructor stores only the context, so mParams stays null and searchSsd receives null.
     */
    public SearchSsdAsy(Context context, String phone) {
        mContext = context;
    }
    public SearchSsdAsy(Context context, Map<String, String> params) {
        mContext = context;
        mParams = params;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Handler... handler) {
        try {
            LogHelper.v(TAG,"开始调用查询安全域信息异步类准备方法doInBackground");
            SearchSsdOperator searchSsdOperator = SearchSsdOperator.getInstance(mContext);
            SearchSsdOutputVo searchSsdOutputVo = searchSsdOperator.searchSsd(mParams);
            // getSsdAid is called on the output before any null check, so a null output throws
            // here and the catch posts 4001 with null.
            Log.e("内部的", String.valueOf(searchSsdOutputVo.getSsdAid()));

            // Null info is treated the same as a code other than "0000".
            if (searchSsdOutputVo.getInfo() != null && "0000".equals(searchSsdOutputVo.getInfo().getResult_code())) {
                MessageSendUtil.ProcessMessage(handler[0], 4000,searchSsdOutputVo);
                LogHelper.d(TAG,"SearchSsdAsy查询安全域信息成功");
            } else {
                LogHelper.d(TAG,"SearchSsdAsy查询安全域信息失败");
                MessageSendUtil.ProcessMessage(handler[0], 4001, searchSsdOutputVo);
            }
        } catch (Exception e) {
            LogHelper.e(TAG,"SearchSsdAsy查询安全域信息出错",e);
            MessageSendUtil.ProcessMessage(handler[0], 4001, null);
        }

        return null;
    }
}
