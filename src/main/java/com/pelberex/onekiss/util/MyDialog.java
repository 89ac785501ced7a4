/*
 * Shows AlertDialogs through one private builder method, and each public variant maps its
 * arguments to title, message, button labels, cancelability and callback. The static dialog field
 * holds the last dialog shown. Showing a new one dismisses a previous one that is still showing,
 * so this class keeps at most one visible.
 */
package com.pelberex.onekiss.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 公共对话框；当前显示的对话框保存在 dialog 中
 */
public class MyDialog {

	/**
	 * Public so callers can check or dismiss the current dialog. It keeps the last dialog until a
	 * new one replaces it.
	 */
	public static Dialog dialog;

	public interface DialogBtnCallBack {
		void confirmCallBack();

		void cancelCallBack();
	}

	private static void show(Context context, String title, String msg, String cancelText, String confirmText,
			boolean cancelable, final DialogBtnCallBack callBack) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg).setCancelable(cancelable);
		// A null title, confirm text or cancel text leaves that part out of the dialog.
		if (title != null) {
			builder.setTitle(title);
		}
		if (confirmText != null) {
			builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					// callBack may be null; the button still closes the dialog.
					if (callBack != null) {
						callBack.confirmCallBack();
					}
				}
			});
		}
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					if (callBack != null) {
						callBack.cancelCallBack();
					}
				}
			});
		}
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * 无按钮的提示框（写卡过程提示）
	 */
	public static void showNoButtonDialog(Context context, String title, String msg) {
		// Cancelable with no buttons, so only the back key or code can close it.
		show(context, title, msg, null, null, true, null);
	}

	/**
	 * 两个按钮的提示框：左按钮为取消，右按钮为确定
	 */
	public static void showHintDialog(Context context, String msg, String leftBtn, String rightBtn,
			boolean cancelable, DialogBtnCallBack callBack) {
		show(context, null, msg, leftBtn, rightBtn, cancelable, callBack);
	}

	public static void showMsgDialog(Context context, String title, String msg, boolean showTitle,
			boolean showCancelBtn, DialogBtnCallBack callBack) {
		// The confirm button is always shown; the flags decide the title and the cancel button.
		show(context, showTitle ? title : null, msg, showCancelBtn ? "取消" : null, "确定", true, callBack);
	}

	public static void showCustomDialog(Context context, String title, String msg, String cancelText,
			String confirmText, boolean showTitle, boolean cancelable, DialogBtnCallBack callBack) {
		show(context, showTitle ? title : null, msg, cancelText, confirmText, cancelable, callBack);
	}

	/**
	 * 充值成功
	 */
	public static void showRechargeSccDialog(Context context, String notice, Object money, String cardNo,
			String time, DialogBtnCallBack callBack) {
		// Not cancelable, so the user has to press the confirm button.
		show(context, notice, "卡号：" + cardNo + "\n充值金额：" + money + "元\n充值时间：" + time, null, "确定", false,
				callBack);
	}

	/**
	 * 上次手机卡充值未完成：确定继续充值，取消退款
	 */
	public static void showBoardDialogWithVCard(Context context, String cardNo, Object money,
			DialogBtnCallBack callBack) {
		// Yes calls confirmCallBack and No calls cancelCallBack. The back key cannot close this
		// dialog.
		show(context, "检测到您上次手机卡充值交易流程未完成，是否继续？", "卡号：" + cardNo + "\n充值金额：" + money + "元", "否", "是",
				false, callBack);
	}
}
