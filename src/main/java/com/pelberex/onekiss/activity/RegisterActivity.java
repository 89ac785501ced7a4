/*
 * Registration screen where the user enters a phone number, asks for an SMS code, then submits the
 * code with a password typed twice. Both buttons share onClick, which checks the phone first and
 * then either sends the code request or validates and submits. The server receives the password as
 * MD5.getMessageDigest of its bytes, upper-cased. On success the phone and the plain password go
 * back to the caller in the result intent. Subclasses change the title and the submit address
 * through getTitleText and getSubmitUrl.
 */
package com.pelberex.onekiss.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.OneKissBaseActivity;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.pay.wxpay.MD5;
import com.pelberex.onekiss.util.TitleBuilder;
import com.pelberex.onekiss.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册：手机号、短信验证码、密码；成功后把手机号与密码（extras phone、pwd）交回登录页
 */
public class RegisterActivity extends OneKissBaseActivity implements View.OnClickListener {

	private Activity activity;
	private EditText etPhone;
	private EditText etCode;
	private EditText etPassword;
	private EditText etPassword2;
	private Button btnGetCode;
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		activity = this;
		new TitleBuilder(this).setLeftImage(R.drawable.iv_back).setTitleText(getTitleText())
				.setLeftOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		initView();
	}

	@Override
	public void initView() {
		etPhone = (EditText) findViewById(R.id.et_phone);
		etCode = (EditText) findViewById(R.id.cerificationCodeEt);
		etPassword = (EditText) findViewById(R.id.et_newPassword);
		etPassword2 = (EditText) findViewById(R.id.et_newPassword2);
		btnGetCode = (Button) findViewById(R.id.getCodeBtn);
		Button btnSubmit = (Button) findViewById(R.id.btn_submit);
		// The submit button reuses the title, so the recovery subclass shows its own title on the
		// button.
		btnSubmit.setText(getTitleText());
		btnGetCode.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	protected String getTitleText() {
		return "注册";
	}

	/** 提交的接口 */
	protected String getSubmitUrl() {
		return ServiceUrlConstant.REGIST_URL;
	}

	@Override
	public void onClick(View v) {
		String phone = etPhone.getText().toString().trim();
		// Only the length is checked, for both buttons: ten characters are rejected and any eleven
		// characters pass.
		if (phone.length() != 11) {
			ToastUtils.showToast(activity, "请输入正确的手机号", Toast.LENGTH_SHORT);
			return;
		}
		if (v.getId() == R.id.getCodeBtn) {
			sendCode(phone);
		} else {
			submit(phone);
		}
	}

	private void sendCode(String phone) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("type", "2");
		params.put("useType", "2");
		VolleyNetworkHelper.doPostResultString(activity, ServiceUrlConstant.SEND_CODE_URL, params,
				"正在发送短信验证码，请稍候...", new ResultCallBack() {
					@Override
					public void SuccResponse(String result) {
						ToastUtils.showToast(activity, "短信验证码已发送，请注意查收", Toast.LENGTH_SHORT);
						// The button stays disabled for 60 s, counts down once per second and is
						// re-enabled in onFinish.
						btnGetCode.setEnabled(false);
						countDownTimer = new CountDownTimer(60 * 1000, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								// Integer division of the remaining time; for example, 59500 ms
								// left shows 59 seconds.
								btnGetCode.setText(millisUntilFinished / 1000 + "秒");
							}

							@Override
							public void onFinish() {
								btnGetCode.setText("获取验证码");
								btnGetCode.setEnabled(true);
							}
						}.start();
					}
				}, true);
	}

	private void submit(final String phone) {
		String code = etCode.getText().toString().trim();
		final String pwd = etPassword.getText().toString().trim();
		// The checks run in order (code, length, match), and the first failure stops with a toast.
		if (StringUtils.isEmptyNull(code)) {
			ToastUtils.showToast(activity, "请输入短信验证码", Toast.LENGTH_SHORT);
			return;
		}
		// Length is measured after trim, so surrounding spaces do not count toward the six
		// characters.
		if (pwd.length() < 6) {
			ToastUtils.showToast(activity, "密码不能少于6位", Toast.LENGTH_SHORT);
			return;
		}
		if (!pwd.equals(etPassword2.getText().toString().trim())) {
			ToastUtils.showToast(activity, "两次输入的密码不一致", Toast.LENGTH_SHORT);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("code", code);
		// Only the digest is sent to the server; the plain pwd is kept for the result intent.
		params.put("password", MD5.getMessageDigest(pwd.getBytes()).toUpperCase());
		VolleyNetworkHelper.doPostResultString(activity, getSubmitUrl(), params, "正在提交，请稍候...",
				new ResultCallBack() {
					@Override
					public void SuccResponse(String result) {
						Intent intent = new Intent();
						intent.putExtra("phone", phone);
						// The password goes back as typed, trimmed but not digested.
						intent.putExtra("pwd", pwd);
						setResult(RESULT_OK, intent);
						finish();
					}
				}, true);
	}

	/** 失败时提示服务器或网络的错误 */
	private abstract class ResultCallBack implements VolleyNetworkHelper.PostResponseCallBack {
		@Override
		public void ErrorResponse(String code, String msg) {
			ToastUtils.showToast(activity, msg, Toast.LENGTH_LONG);
		}

		@Override
		public void NetErrorResponse() {
			ToastUtils.showToast(activity, getString(com.pelberex.onekiss.jtt.R.string.net_err), Toast.LENGTH_LONG);
		}

		@Override
		public void LogoutResponse() {
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from touching the button after the screen is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public Activity getCurrentActivity() {
		return this;
	}
}
