/*
 * Reuses the whole registration screen and changes only the title, the button text and the submit
 * address to the password-recovery ones.
 */
package com.pelberex.onekiss.activity;

import com.pelberex.onekiss.constants.ServiceUrlConstant;

/**
 * 找回密码：与注册同一流程，提交新密码到 retrievePassword
 */
public class ForgetPwdActivity extends RegisterActivity {

	@Override
	protected String getTitleText() {
		return "找回密码";
	}

	@Override
	protected String getSubmitUrl() {
		return ServiceUrlConstant.RETRIEVE_PASSWORD_URL;
	}
}
