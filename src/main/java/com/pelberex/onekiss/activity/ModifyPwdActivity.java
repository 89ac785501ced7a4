/*
 * Lets a logged-in user change their password. onCreate sends a user with no stored token to
 * LoginActivity for a result, and onActivityResult closes the screen if that login is not
 * completed. Pressing the modify button runs checkForm. Only when every field passes does
 * modifyPassword post the user id, token and hashed old and new passwords to the update endpoint.
 * On success the session is logged out and the login screen opens again, so the user signs in with
 * the new password.
 */
package com.pelberex.onekiss.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.common.uitl.StringUtils;
import com.pelberex.onekiss.ApplicationController;
import com.pelberex.onekiss.OneKissBaseActivity;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.pay.wxpay.MD5;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.pelberex.onekiss.util.TitleBuilder;
import com.pelberex.onekiss.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ModifyPwdActivity extends OneKissBaseActivity implements View.OnClickListener {
    private Activity activity;
    private TextView etOldPassword;
    private Button btnModify;
    private TextView etNewPassword;
    private TextView etNewPassword2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypsw);
        activity = this;
        initView();
        initTitleBar();
        initEvent();
        // Unlike the message screen, the form is built whether or not a token exists; the login
        // screen is simply stacked on top of it.
        String token = SharePreferenceManager.instance().getToken(this);
        if (StringUtils.isEmptyNull(token)) {
            Intent intent = getIntent();
            intent.setClass(this, LoginActivity.class);
            intent.putExtra("is_skip", true);
            startActivityForResult(intent, 1);
        }
        ApplicationController.getInstance().addCurrentActivity(this);
    }

    @Override
    public void initView() {
        etOldPassword = (TextView) findViewById(R.id.et_oldPassword);
        etNewPassword = (TextView) findViewById(R.id.et_newPassword);
        etNewPassword2 = (TextView) findViewById(R.id.et_newPassword2);
        btnModify = (Button) findViewById(R.id.btn_Modify);
    }



    private void initEvent() {
        btnModify.setOnClickListener(this);
    }

    private void initTitleBar() {
        new TitleBuilder(this).setLeftImage(R.drawable.iv_back)
                .setTitleText(getString(R.string.modifyPwd))
                .setLeftOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * Checks run in field order and stop at the first failure with a toast, so each press reports
     * only one problem. Every value is trimmed first, so "  12345 " counts as five characters and
     * fails the six-character minimum.
     */
    private boolean checkForm() {
        String password = etOldPassword.getText().toString().trim();
        if (StringUtils.isEmptyNull(password)) {
            ToastUtils.showToast(getApplicationContext(), "请输入旧密码",
                    0);
            return false;
        } else if (password != null && password.length() < 6) {
            ToastUtils.showToast(activity, "旧密码长度不能小于6位数", 0);
            return false;
        }

        String newPassword = etNewPassword.getText().toString().trim();
        if (StringUtils.isEmptyNull(newPassword)) {
            ToastUtils.showToast(getApplicationContext(), "请输入新密码",
                    0);
            return false;
        } else if (newPassword != null && newPassword.length() < 6) {
            ToastUtils.showToast(activity, "新密码长度不能小于6位数", 0);
            return false;
        }

        // The confirmation is compared with the trimmed new password; the old password is never
        // compared with the new one, so reusing it passes these checks.
        String newPassword2 = etNewPassword2.getText().toString().trim();
        if (StringUtils.isEmptyNull(newPassword2)) {
            ToastUtils.showToast(getApplicationContext(), "请输入确认密码",
                    0);
            return false;
        } else if (!newPassword2.equals(newPassword)) {
            ToastUtils.showToast(getApplicationContext(), "确认密码与新密码不一致",
                    0);
            return false;
        }

        return true;
    }

    private void modifyPassword() {
        Map<String, String> params = new HashMap<String, String>();
        // userId and token are read from stored preferences at submit time, so a login completed
        // after onCreate is picked up.
        params.put("userId", SharePreferenceManager.instance().getUserId(this));
        params.put("token", SharePreferenceManager.instance().getToken(this));

        // No plain text is sent: each trimmed password is encoded with the platform default
        // charset, hashed by MD5.getMessageDigest and upper-cased, so the backend must expect
        // exactly that form.
        String oldPwd = MD5.getMessageDigest(etOldPassword.getText().toString().trim().getBytes()).toUpperCase();
        params.put("oldPassword", oldPwd);

        String newPwd = MD5.getMessageDigest(etNewPassword.getText().toString().trim().getBytes()).toUpperCase();
        params.put("newPassword", newPwd);

        VolleyNetworkHelper.doPostResultString(
                activity,
                ServiceUrlConstant.UPDATE_PASSWORD,
                params,
                "正在提交，请稍等...",
                new VolleyNetworkHelper.PostResponseCallBack() {

                    @Override
                    public void SuccResponse(String result) {
                        ToastUtils.showToast(getApplicationContext(),
                                "修改密码成功", 0);
                        // Logging out ends the session whose token was just used to authorise the
                        // change.
                        ApplicationController.getInstance().logout();

                        // The activity's own intent is retargeted to LoginActivity; this screen is
                        // not finished here and stays beneath the login screen.
                        Intent intent = getIntent();
                        intent.setClass(ModifyPwdActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void NetErrorResponse() {
                        ToastUtils.showToast(activity, activity.getString(com.pelberex.onekiss.jtt.R.string.net_err),
                                1);
                    }

                    @Override
                    public void LogoutResponse() {
                        ToastUtils.showToast(activity, "登录已过期，请重新登录", 1);
                    }

                    @Override
                    public void ErrorResponse(String code, String msg) {
                        // Shows the server's message when one is given, falling back to a generic
                        // failure text.
                        ToastUtils.showToast(activity, StringUtils.isEmptyNull(msg) ? "修改密码失败" : msg, 1);
                    }
                }, true);
    }

    @Override
    public void onClick(View v) {
        // Only the modify button is handled; validation gates the network call, so an invalid form
        // sends no request.
        switch (v.getId()) {
            case R.id.btn_Modify:
                if (checkForm()) {
                    modifyPassword();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public Activity getCurrentActivity() {
        // Returns the field set in onCreate, so it is null if called before onCreate runs.
        return activity;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result needs no action because the form is already built; a non-OK result for the
        // login request closes the screen, since changing a password needs a session.
        if (resultCode != Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    //从登陆界面取消登陆转定向过来
                    finish();
                    break;
            }
        }
    }
}
