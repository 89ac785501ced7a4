/*
 * A full-screen, title-less dialog with a transparent background that shows a message in the tv
 * view of dialog_layout. Neither the back key nor a touch outside it can dismiss it, so callers
 * must close it themselves.
 */
package com.zalletia.electronicTicket.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalletia.electronicTicket.R;

public class MyProgressDialog extends Dialog {

	public TextView tv;

	public MyProgressDialog(Context context) {
		super(context);
	}

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	protected MyProgressDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		// The window feature request must happen before setContentView adds content, which is why
		// it comes first.
		setContentView(R.layout.dialog_layout);
		tv = (TextView) findViewById(R.id.tv);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * tv is only assigned in onCreate, so the dialog must have been created before this is called;
	 * a null message is shown as empty text.
	 */
	public void setShowMsg(String msg) {
		if (msg == null || msg.equals("")) {
			msg = "";
		}
		tv.setText(msg);
	}

}
