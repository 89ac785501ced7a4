/*
 * Wraps a native card driver from the tianFuTong library behind one shared instance that holds a
 * context, a result callback, a progress dialog and reload data. The public reloadCard(callback)
 * stores the callback and shows the dialog. It then calls the native reloadCard(), turns the
 * answer into SCC or FAIL with a message, dismisses the dialog and reports through the callback.
 * Each instance(ct) call replaces the context that the next dialog is shown on.
 */
package com.pelberex.onekiss.city.tianfutong;

import android.content.Context;

import com.pelberex.onekiss.bean.TianFuTong;
import com.pelberex.onekiss.util.ProgressDialogUtils;
import com.pelberex.onekiss.view.custom.SFProgrssDialog;

public class TianFuTongCardUtils {
	private Context context;
	
	/**
	 * The single shared instance, created on the first instance() call and reused afterwards.
	 */
	private static TianFuTongCardUtils tianFuTongRechargeManager = null;
	
	private TianFuTongCardUtilsCallBack tianFuTongCardUtilsCallBack;

	/**
	 * Codes passed to the callback: SCC when the driver answers "0000", FAIL for any other answer.
	 */
	public static final String SCC = "0000";
	public static final String FAIL = "1111";
	private static String GET_INFO = "获取信息";
	private SFProgrssDialog sFProgrssDialog;

	static {
		// Runs once when the class is initialized; if the library cannot be loaded,
		// System.loadLibrary throws UnsatisfiedLinkError.
		System.loadLibrary("tianFuTong");
	}

	private TianFuTongCardUtils() {
	}

	/**
	 * Synchronized so that two threads cannot both create the instance; because the context is
	 * overwritten on every call, the latest caller's context is used.
	 */
	public static synchronized TianFuTongCardUtils instance(Context ct) {
		if (tianFuTongRechargeManager == null) {
			tianFuTongRechargeManager = new TianFuTongCardUtils();
		}
		tianFuTongRechargeManager.context = ct;
		return tianFuTongRechargeManager;
	}

	private void init(TianFuTongCardUtilsCallBack tianFuTongCardUtilsCallBack) {
		this.tianFuTongCardUtilsCallBack = tianFuTongCardUtilsCallBack;
	}

	private void getCardInfo(
			TianFuTongCardUtilsCallBack tianFuTongCardUtilsCallBack) {
		this.tianFuTongCardUtilsCallBack = tianFuTongCardUtilsCallBack;
	}

	private void getBalance(
			TianFuTongCardUtilsCallBack tianFuTongCardUtilsCallBack) {
		this.tianFuTongCardUtilsCallBack = tianFuTongCardUtilsCallBack;
	}

	private void checkCard(
			TianFuTongCardUtilsCallBack tianFuTongCardUtilsCallBack) {
		this.tianFuTongCardUtilsCallBack = tianFuTongCardUtilsCallBack;
	}

	public void reloadCard(
			TianFuTongCardUtilsCallBack tianFuTongCardUtilsCallBack) {
		this.tianFuTongCardUtilsCallBack = tianFuTongCardUtilsCallBack;
		showDialog();
		// The driver loads the card with the key set and amount of reloadData and answers SCC or
		// its error text.
		String res = reloadCard();
		// Example: an answer of "0000" reports SCC with RECHARGE_SCC; an error text reports FAIL
		// with that text; a null answer reports FAIL with a null message.
		returnResult(SCC.equals(res) ? SCC : FAIL, SCC.equals(res) ? RECHARGE_SCC : res);
	}

	/** The recharge-MAC answer (key set, amount, time) that the driver's reload writes with. */
	private TianFuTong reloadData;

	public void setReloadData(TianFuTong reloadData) {
		this.reloadData = reloadData;
	}

	private void showDialog() {
		// Closes any dialog left from an earlier call before its reference is replaced.
		dismissDialog();
		sFProgrssDialog = ProgressDialogUtils.showCustomProgrssDialog(context,
				GET_INFO, true);
	}

	private void changeDialogMessage(String msg) {
		if (sFProgrssDialog != null && sFProgrssDialog.isShowing()) {
			sFProgrssDialog.setMessage(msg, true);
		}
	}

	private void dismissDialog() {
		if (sFProgrssDialog != null && sFProgrssDialog.isShowing()) {
			sFProgrssDialog.dismiss();
		}
	}

	/**
	 * The stored callback must be non-null, or this throws NullPointerException after the dialog
	 * closes.
	 */
	private void returnResult(String code, String msg) {
		dismissDialog();
		tianFuTongCardUtilsCallBack.result(code, msg);
	}

	public static String RECHARGE_SCC = "充值成功";
	public native String getCardInfo();

	public native String getBalance();

	public native String checkCard();

	public native String reloadCard();
}
