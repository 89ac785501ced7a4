/*
 * Runs SaveTaskOperator.excute with the given parameters on a background thread. It posts 4010
 * with the whole output when the result code is "0000", and 4011 with the same output otherwise.
 */
package com.renlelio.prepay.async.card;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.renlelio.base.utils.LogHelper;
import com.renlelio.prepay.business.model.BaseOutput;
import com.renlelio.prepay.business.operator.card.SaveTaskOperator;
import com.renlelio.prepay.widget.MessageSendUtil;

import java.util.Map;

public class SaveTaskAsy extends AsyncTask<Handler, Object, Object> {
	private Context context;
	private Map<String, String> params;
	private SaveTaskOperator saveTaskOperator;
	private static String TAG = "SaveTaskAsy";
	private BaseOutput output;

	/**
	 * 重构函数
	 * 
	 * @param context
	 * @param params
	 */
	public SaveTaskAsy(Context context, Map<String, String> params) {
		this.context = context;
		this.params = params;
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Handler... sparams) {
		saveTaskOperator = SaveTaskOperator.getInstance(context);
		output = saveTaskOperator.excute(params);
		// Null info and any code other than "0000" both count as failure. "0000".equals avoids a
		// null-code exception.
		if (output.getInfo() != null && "0000".equals(output.getInfo().getResult_code())) {
			MessageSendUtil.ProcessMessage(sparams[0],
					4010, output);
			LogHelper.d(TAG, "任务接收接口成功");
		} else {
			LogHelper.d(TAG, "任务接收接口失败");
			MessageSendUtil.ProcessMessage(sparams[0],
					4011, output);
		}

		// The returned value carries nothing; results reach callers only through the handler
		// messages.
		return "";
	}
}
