/*
 * Base activity that offers cast shortcuts for finding views and one shared progress dialog.
 * Subclasses show the dialog before slow work and hide it afterwards.
 */
package com.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

/**
 * 公共库界面的基类
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Created on the first showProgressDialog call and reused after that, so repeated shows never
	 * stack several dialogs.
	 */
	private ProgressDialog progressDialog;

	public abstract void initView();

	public TextView findTextViewById(int id) {
		return (TextView) findViewById(id);
	}

	public AutoCompleteTextView findAutoCompleteTextById(int id) {
		return (AutoCompleteTextView) findViewById(id);
	}

	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("请稍候...");
		}
		progressDialog.show();
	}

	public void hideProgressDialog() {
		// Does nothing when the dialog was never created or is not showing, so it may be called
		// before any show.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** 返回上一页 */
	public void backFinish() {
		finish();
	}
}
