/*
 * Second step of email binding. The user types the code from the mail, and it is compared locally,
 * ignoring case, with the code in the verifyCode extra. On a match, the username and the address
 * from the email extra are sent to the update endpoint. A 200 reply shows a non-cancelable
 * confirmation whose button finishes with RESULT_OK, which lets EmailActivity close as well.
 */
package com.common;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.common.net.BaseNetInterface;
import com.common.net.NetResult;
import com.common.task.BaseTask;
import com.common.task.NetCallBack;
import com.common.uitl.StringUtils;
import com.common.uitl.Tool;

import java.util.HashMap;

/**
 * 绑定邮箱
 */
public class EmailCaptchaActivity extends BaseActivity {
	
	private BaseTask mBaseTask;

	/**
	 * Set from the verifyCode extra in initView and compared against the typed input.
	 */
	private String verifyCode ;
	
	/**
	 * Address sent to the server; it comes from the intent and is not re-entered on this screen.
	 */
	private String email ;
	
	private EditText editViewEmailCaptcha;
	
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_email_captcha);
		
    	verifyCode =  getIntent().getStringExtra("verifyCode");
    	email =  getIntent().getStringExtra("email");
		
    	editViewEmailCaptcha=(EditText) findViewById(R.id.editViewEmailCaptcha);
		findViewById(R.id.imageViewNav).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backFinish();//返回
			}
		});
		findViewById(R.id.textViewVerification).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isChecked())
				{
					// Both sides are lowercased, so AbC12 matches abc12; whitespace is not
					// trimmed.
					if(editViewEmailCaptcha.getText().toString().toLowerCase().equals(verifyCode.toLowerCase())){
						submitEmail();
					}else{
						Tool.ToastShow(EmailCaptchaActivity.this, "输入验证码错误，请重新输入！");
					}
				}else{
					Tool.ToastShow(EmailCaptchaActivity.this, "验证码不能为空！");
				}
			}
		});
	}
	
	private boolean isChecked(){
		String code = editViewEmailCaptcha.getText().toString();
		if (StringUtils.isEmpty(code)) {
			return false;
		}
		return true;
	}
	
	private void submitEmail() {
		// Cancels any earlier submission that is still tracked before starting another.
		if (mBaseTask != null && !mBaseTask.isCancelled()) {
			mBaseTask.cancel(true);
		}
		
		mBaseTask = new BaseTask(new NetCallBack() {

			@Override
			public void onPreCall() {
				super.onPreCall();
				showProgressDialog();
			}

			@Override
			public void onFinish(NetResult result) {
				hideProgressDialog();
				if (result != null) {
					String code = result.getCode();
					// Only 200 counts as success. Other codes show the server's message, and a
					// null result, from an exception or an empty reply, shows the network error.
					if ("200".equals(code)) {
						successDialog();//成功页面
					} else {
						Tool.ToastShow(EmailCaptchaActivity.this, result.getMessage());
					}
				} else {
					Tool.ToastShow(EmailCaptchaActivity.this, R.string.error_net);
				}
			}

			@Override
			public NetResult onDoInBack(HashMap<String, String> paramMap) {
				NetResult netResult = null;
				try {
					netResult = BaseNetInterface.updateEmailAddress(paramMap);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return netResult;
			}
		});
		HashMap<String, String> hmap = new HashMap<String, String>();
		hmap.put("username", BaseApp.getApp().getLoginBean().getUsername());
		hmap.put("mail", email);

		mBaseTask.execute(hmap);
	}

	private void successDialog() {
		View dialogView = View.inflate(this, R.layout.dialog_pdfdownload, null);
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(dialogView);
		// Not cancelable, leaving the confirm button as the way out; the exit button is hidden.
		dialog.setCancelable(false);
		dialog.setTitle("温馨提示");
		TextView textTitle = (TextView) dialogView.findViewById(R.id.textTitle);
		textTitle.setText("邮箱验证成功。点击确定关闭此窗口。");

		Button buttonSettings = (Button) dialogView
				.findViewById(R.id.buttonSettings);
		buttonSettings.setText("确定");
		Button buttonExit = (Button) dialogView.findViewById(R.id.buttonExit);

		buttonSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				gotoMainActivity();
			}

		});
		
		buttonExit.setVisibility(View.GONE);
		buttonExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
			}

		});

		dialog.show();
	}
	private void gotoMainActivity(){
		// Returns the launch intent as result data; because it is non-null, it passes the data
		// check in EmailActivity.
		setResult(RESULT_OK, getIntent());
		finish();
	}
}
