/*
 * Runs SynUserSSDOperator.excute with the given parameters on a background thread. It posts 4008
 * with the whole output when the result code is "0000", and 4009 with the same output otherwise.
 */
package com.renlelio.prepay.async.card;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.renlelio.base.utils.LogHelper;
import com.renlelio.prepay.business.model.BaseOutput;
import com.renlelio.prepay.business.operator.card.SynUserSSDOperator;
import com.renlelio.prepay.widget.MessageSendUtil;

import java.util.Map;

public class SynUserSSDAsy extends AsyncTask<Handler, Object, Object> {
	private Context context;
	private Map<String, String> params;
	private SynUserSSDOperator synUserSSDOperator;
	private static String TAG = "SynUserSSDAsy";
	private BaseOutput output;

	/**
	 * 重构函数
	 * 
	 * @param context
	 * @param params
	 */
	public SynUserSSDAsy(Context context, Map<String, String> params) {
		this.context = context;
		this.params = params;
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Handler... sparams) {
		synUserSSDOperator = SynUserSSDOperator.getInstance(context);
		output = synUserSSDOperator.excute(params);

		// "0000".equals tolerates a null result code; null info also goes to the 4009 branch.
		if (output.getInfo() != null && "0000".equals(output.getInfo().getResult_code())) {
			MessageSendUtil.ProcessMessage(sparams[0],
					4008, output);
			LogHelper.d(TAG, "安全域实例通知成功");
		} else {
			LogHelper.d(TAG, "安全域实例通知失败");
			MessageSendUtil.ProcessMessage(sparams[0],
					4009, output);
		}
		// The task's result is the output's own getResult value, while callers get the full output
		// through the handler.
		return output.getResult();
	}
}
