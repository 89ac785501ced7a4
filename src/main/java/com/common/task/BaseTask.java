/*
 * AsyncTask that hands each stage to a NetCallBack. onPreCall runs first, then onDoInBack runs off
 * the main thread with the first parameter map. onFinish then receives its result, or onCanCell
 * runs if the task is cancelled.
 */
package com.common.task;

import android.os.AsyncTask;

import com.common.net.NetResult;

import java.util.HashMap;

/**
 * 执行 NetCallBack 的后台任务
 */
public class BaseTask extends AsyncTask<HashMap<String, String>, Void, NetResult> {

	private final NetCallBack callBack;

	public BaseTask(NetCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		callBack.onPreCall();
	}

	@Override
	protected NetResult doInBackground(HashMap<String, String>... params) {
		// Only the first map is used; with no arguments an empty map is passed, so execute()
		// without maps still works.
		return callBack.onDoInBack(params.length > 0 ? params[0] : new HashMap<String, String>());
	}

	@Override
	protected void onPostExecute(NetResult result) {
		callBack.onFinish(result);
	}

	@Override
	protected void onCancelled() {
		callBack.onCanCell();
	}
}
