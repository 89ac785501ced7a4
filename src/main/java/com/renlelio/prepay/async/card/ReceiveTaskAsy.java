/*
 * Runs ReceiveTaskOperator.excute with the given parameters on a background thread. It posts 4019
 * with the whole output on "0000", or 4020 otherwise. The output is also kept in a field.
 */
package com.renlelio.prepay.async.card;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.renlelio.base.utils.LogHelper;
import com.renlelio.prepay.business.model.BaseOutput;
import com.renlelio.prepay.business.operator.card.ReceiveTaskOperator;
import com.renlelio.prepay.widget.MessageSendUtil;

import java.util.Map;

public class ReceiveTaskAsy extends AsyncTask<Handler, Object, Object> {
	private Context context;
	private Map<String, String> params;
	private ReceiveTaskOperator receiveTaskOperator;
	private static String TAG = "ReceiveTaskAsy";
	private BaseOutput output;

	/**
	 * 重构函数
	 * 
	 * @param context
	 * @param params
	 */
	public ReceiveTaskAsy(Context context, Map<String, String> params) {

		this.context = context;
		this.params = params;
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Handler... sparams) {
		receiveTaskOperator = ReceiveTaskOperator.getInstance(context);
		output = receiveTaskOperator.excute(params);
		// A response counts only if it has a result description. Without one, 4020 is posted with
		// the integer 4020 as its payload instead of text.
		if (output != null && output.getInfo() != null
				&& output.getInfo().getResult_desc() != null) {
			if (output.getInfo() != null
					&& output.getInfo().getResult_code() != null
					&& output.getInfo().getResult_code().equals("0000")) {
				MessageSendUtil.ProcessMessage(sparams[0],
						4019, output);
				LogHelper.d(TAG, "成功");
			} else {
				// Any code other than "0000", including a null code, posts 4020 with the server's
				// description.
				MessageSendUtil.ProcessMessage(sparams[0],
						4020, output.getInfo()
								.getResult_desc());
			}
		} else {
			MessageSendUtil.ProcessMessage(sparams[0],
					4020,
					4020);
		}
		return "";
	}
}
