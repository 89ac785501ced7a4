/*
 * Callbacks driven by BaseTask. Only onDoInBack and onFinish must be implemented; the start and
 * cancel hooks do nothing by default.
 */
package com.common.task;

import com.common.net.NetResult;

import java.util.HashMap;

/**
 * 后台任务的回调：onDoInBack 在后台线程，其余在主线程
 */
public abstract class NetCallBack {

	public void onPreCall() {
	}

	public abstract NetResult onDoInBack(HashMap<String, String> paramMap);

	public abstract void onFinish(NetResult result);

	public void onCanCell() {
	}
}
