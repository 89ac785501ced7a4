/*
 * Shows, updates and hides the app's custom progress dialog, with null and showing checks so
 * callers can invoke these freely.
 */
package com.pelberex.onekiss.util;

import android.content.Context;

import com.pelberex.onekiss.view.custom.SFProgrssDialog;

/**
 *	自定义进度条加载弹出框
 */
public class ProgressDialogUtils {

	public static SFProgrssDialog showCustomProgrssDialog(Context context, String msg, boolean isShowText) {
		SFProgrssDialog m_customProgrssDialog = SFProgrssDialog.createProgrssDialog(context, isShowText);
		m_customProgrssDialog.setMessage(msg, isShowText);
		m_customProgrssDialog.show();
		// The back key cancels the dialog, but touches outside it do not.
		m_customProgrssDialog.setCancelable(true);
		//设置点屏幕无效
		m_customProgrssDialog.setCanceledOnTouchOutside(false);
		return m_customProgrssDialog;
	}
	
	public static void setMessage(SFProgrssDialog m_customProgrssDialog,String msg, boolean isShowText){
		// Updates the message only while the dialog is visible. A null or hidden dialog is
		// ignored.
		if (m_customProgrssDialog != null && m_customProgrssDialog.isShowing()) {
			m_customProgrssDialog.setMessage(msg, isShowText);
		}
	}
	 /**
	 * 隐藏进度条加载弹出框
	 */
	public static void hideCustomProgressDialog(SFProgrssDialog m_customProgrssDialog) {
		if (m_customProgrssDialog != null) {
			// Any exception thrown by dismiss is swallowed.
			try {
				m_customProgrssDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
