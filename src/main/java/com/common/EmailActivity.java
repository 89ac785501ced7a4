/*
 * Screen for binding an email address. The input suggests completions from a fixed list of
 * domains, and submitting sends the username and address to the verify endpoint in a background
 * task. On success, a non-cancelable dialog shows the server's message; tapping its button opens
 * EmailCaptchaActivity with the code the server returned. When that screen reports RESULT_OK, this
 * one also finishes with RESULT_OK.
 */
package com.common;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.common.adapter.AutoTextViewAdapter;
import com.common.adapter.TextWatcherAdapter;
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
public class EmailActivity extends BaseActivity {
    public final static int REQUEST_LOGINVALIDATE = 1;

    /**
     * Request code for the captcha screen; onActivityResult matches on it.
     */
    public final static int RequestCode = 256;
	
    /**
     * Domain suffixes offered as completions, in this order.
     */
    private final static String[] AUTO_EMAILS = new String[]{"@163.com","@sina.com",
    	"@qq.com","@126.com","@gmail.com","@apple.com"};
	
	private AutoTextViewAdapter adapter;
	
	private AutoCompleteTextView emailAutoCompleteTextView;
	
	private BaseTask mBaseTask;
	
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_email);
		
		emailAutoCompleteTextView=findAutoCompleteTextById(R.id.editViewEmail);
		emailAutoCompleteTextView.setDropDownBackgroundResource(android.R.color.transparent);
		adapter= new AutoTextViewAdapter(this);
		emailAutoCompleteTextView.setAdapter(adapter);
		
		/**当输入一个字符时，就开始自动检索，匹配。*/
		emailAutoCompleteTextView.setThreshold(1);
		/**
		 * 为AutoCompleteTextView添加TextChangedListener
		 * */
		emailAutoCompleteTextView.addTextChangedListener(new TextWatcherAdapter(){
			@Override
			public void afterTextChanged(Editable s) {
				String input=s.toString();
				// The suggestion list is rebuilt from scratch on each edit before the adapter
				// refreshes.
				adapter.mList.clear();
				autoAddEmails(input);
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.imageViewNav).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backFinish();//返回
			}
		});
		findViewById(R.id.textViewNext).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isChecked()){
					submitEmail();
				}else{
					Tool.ToastShow(EmailActivity.this, "邮箱不能为空！");
				}
			}
		});
	}

	private void autoAddEmails(String input) {
		System.out.println("input-->" + input);
		if (input.length() > 0) {
			for (int i = 0; i < AUTO_EMAILS.length; i++) {
				String autoEmail;
				if (input.contains("@")){
					String filter=input.substring(input.indexOf("@")+1,
							input.length());
					System.out.println("filter-->"+filter);
					if (AUTO_EMAILS[i].contains(filter)) {
						autoEmail =input.substring(0, input.indexOf("@"))+AUTO_EMAILS[i];
						adapter.mList.add(autoEmail);
					}
				}else{
					autoEmail =input+AUTO_EMAILS[i];
					adapter.mList.add(autoEmail);
				}
			}
		}
	}
	
	
	/**
	 * Rejects only an empty field; the address format is not checked here.
	 */
	private boolean isChecked(){
		String email = emailAutoCompleteTextView.getText().toString();
		if (StringUtils.isEmpty(email)) {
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
					// Only code 200 counts as success. data must then hold at least two strings:
					// the verification code and the message shown in the dialog.
					if ("200".equals(code)) {
						Object[] data = result.getData();
						successDialog((String) data[0],(String) data[1]);//成功页面
					} else {
						Tool.ToastShow(EmailActivity.this, result.getMessage());
					}
				} else {
					// A null result means the background call threw or returned nothing; it is
					// reported as a network error.
					Tool.ToastShow(EmailActivity.this, R.string.error_net);
				}
			}

			@Override
			public NetResult onDoInBack(HashMap<String, String> paramMap) {
				NetResult netResult = null;
				try {
					netResult = BaseNetInterface.verifyEmailAddress(paramMap);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return netResult;
			}
		});
		HashMap<String, String> hmap = new HashMap<String, String>();
		hmap.put("username", BaseApp.getApp().getLoginBean().getUsername());
		// The address is sent exactly as typed, without trimming.
		hmap.put("mail", emailAutoCompleteTextView.getText().toString());

		mBaseTask.execute(hmap);
	}

	private void successDialog(final String verifyCode ,String verifyMessage) {
	    View dialogView = View.inflate(this, R.layout.dialog_pdfdownload, null);
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(dialogView);
		// Not cancelable, so the verify button is the way out; the exit button is hidden below.
		dialog.setCancelable(false);
		dialog.setTitle("温馨提示");
		TextView textTitle = (TextView) dialogView.findViewById(R.id.textTitle);
		textTitle.setText("验证码已发送到邮箱（" + emailAutoCompleteTextView.getText().toString() + "）中，" +
				verifyMessage + "。");

		Button buttonSettings = (Button) dialogView
				.findViewById(R.id.buttonSettings);
		buttonSettings.setText("验证邮箱");
		Button buttonExit = (Button) dialogView.findViewById(R.id.buttonExit);

		buttonSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				// Passes the server's code on so the next screen can compare the user's input
				// against it.
				gotoCaptchaActivity(verifyCode);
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
	
	private void gotoCaptchaActivity(String verifyCode){
		Intent intent = new Intent();
		intent.putExtra("verifyCode", verifyCode);
		intent.putExtra("email", emailAutoCompleteTextView.getText().toString());
		intent.setClass(this, EmailCaptchaActivity.class);
		startActivityForResult(intent, RequestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Needs both RESULT_OK and non-null data; EmailCaptchaActivity returns its own launch
		// intent, which meets both conditions.
		if(null != data && resultCode == RESULT_OK){
			switch (requestCode) {
			case RequestCode:
				// Reports success, without data, to whichever screen started this one.
				setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
