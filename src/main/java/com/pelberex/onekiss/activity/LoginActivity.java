/*
 * Signs a user in with phone number and password, adding an SMS code when the server asks for one.
 * The login button or the keyboard's go action runs checkForm, records the phone in a comma-joined
 * list, then posts the hashed password with the SIM ICCID and an optional channel id. Error code
 * 1011 reveals the code field; getVerificationCode requests a code, remembers the number it went
 * to and starts a 60-second resend countdown, while a registered SMS receiver fills the code in.
 * On success the account, user id, token and ICCID are saved and the screen finishes.
 */
package com.pelberex.onekiss.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.common.uitl.SharePersistent;
import com.common.uitl.StringUtils;
import com.pelberex.onekiss.ApplicationController;
import com.pelberex.onekiss.OneKissBaseActivity;
import com.pelberex.onekiss.R;
import com.pelberex.onekiss.app.AppManager;
import com.pelberex.onekiss.bean.Login;
import com.pelberex.onekiss.constants.ServiceUrlConstant;
import com.pelberex.onekiss.net.VolleyNetworkHelper;
import com.pelberex.onekiss.pay.wxpay.MD5;
import com.pelberex.onekiss.receiver.SMSBroadcastReceiver;
import com.pelberex.onekiss.util.ClearEditText;
import com.pelberex.onekiss.util.CommonUtils;
import com.pelberex.onekiss.util.PhoneHelper;
import com.pelberex.onekiss.util.SharePreferenceManager;
import com.pelberex.onekiss.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @title 登录界面
 * @describe 登录界面
 */
public class LoginActivity extends OneKissBaseActivity implements
        View.OnClickListener {
    private Button btnLogin;
    private TextView tv_register;
    private TextView tv_forgetPwd;
    private ClearEditText etPhone;
    private ClearEditText etVerify;
    private Activity activity;
    private boolean isSkip = false;
    private TextView tvCopyRight;
    private LinearLayout layoutCerificationCode;
    private ClearEditText etCerificationCode;

    /**
     * Device number from the phone helper with +86 removed; when it is not empty, checkForm
     * requires the typed phone to equal it.
     */
    private String phoneNumber;
    /**
     * Phone number the last code was accepted for; a code is checked in checkForm and sent with
     * login only when the typed phone equals this value.
     */
    private String lastInputPhone;

    private Button btnGetCode;

    /**
     * Preference key for every phone that has tried to log in, stored as one comma-joined string
     * such as "a,b".
     */
    public static final String mStringIdKey = "idKey";
    private static final int MSGWAHT = 256;
    private static final int TIME = 1000;
    /**
     * Seconds left in the resend countdown, static and so shared by all instances; reaching 0
     * resets it to 60 and makes the button clickable again.
     */
    public static int time = 60;

    // 倒计时消息处理：更新获取验证码按钮
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only messages whose what is MSGWAHT step the countdown; returning false leaves the
            // message to the handler's normal handling as well.
            if (msg.what == MSGWAHT) {
                time--;
                if (time == 0) {
                    time = 60;
                    btnGetCode.setClickable(true);
                    btnGetCode.setText(getString(R.string.verify2));
                } else {
                    btnGetCode.setClickable(false);
                    btnGetCode.setText(String.valueOf(time));
                }
            }
            return false;
        }
    });

    private SMSBroadcastReceiver mSMSBroadcastReceiver;

    //短信广播的action
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    //判断是否登录成功的请求码
    public static final int REQUEST_CODE_REGISTER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        activity = this;
        initView();
        initEvent();

        isSkip = getIntent().getBooleanExtra("is_skip", false);
        // 初始化广播
        SMSMessageListener();
    }

    /**
     * 初始化短信监听
     */
    private void SMSMessageListener() {
        mSMSBroadcastReceiver = new SMSBroadcastReceiver();//实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter(ACTION);
        // Maximum priority asks to receive the SMS-received broadcast ahead of other receivers for
        // that action.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mSMSBroadcastReceiver, intentFilter);

        mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
            @Override
            public void onReceived(String message) {
                if (!StringUtils.isEmptyNull(message)) {
                    int index = message.indexOf("验证码是");
                    int start = index + "验证码是".length();
                    // The code is the five characters right after the 4-character marker: with the
                    // marker at index 10, start is 14 and characters 14 to 18 are used, provided
                    // the message has at least 19 characters. A missing marker gives index -1 and
                    // is skipped.
                    if (index >= 0 && start + 5 <= message.length()) {
                        String validateCode = message.substring(start, start + 5);

                        etCerificationCode.setText(validateCode);
                    }
                }
            }
        });
    }

    @Override
    public void initView() {
        etPhone = (ClearEditText) findViewById(R.id.et_phone);
        etVerify = (ClearEditText) findViewById(R.id.et_verify);
        btnLogin = (Button) findViewById(R.id.btn_login);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_forgetPwd = (TextView) findViewById(R.id.tv_forgetPSW);
        tvCopyRight = (TextView) findViewById(R.id.tvCopyRight);

        layoutCerificationCode = (LinearLayout) findViewById(R.id.layoutCerificationCode);
        layoutLogin = (RelativeLayout) findViewById(R.id.layoutLogin);
        etCerificationCode = (ClearEditText) findViewById(R.id.cerificationCodeEt);
        btnGetCode = (Button)findViewById(R.id.getCodeBtn);


        String verName;
        ServiceUrlConstant.Release release = AppManager.getInstance()
                .getServerEnvironment();
        // The version label depends on the server environment, and any value not listed falls back
        // to the KISS_V2 label.
        switch (release) {
            case KISS:
                verName = getString(com.pelberex.onekiss.jtt.R.string.version_beta);
                break;
            case KISS_V2:
                verName = getString(com.pelberex.onekiss.jtt.R.string.version_beta_v2);
                break;
            case DEV:
                verName = getString(com.pelberex.onekiss.jtt.R.string.version_dev);
                break;
            case TEST:
                verName = getString(com.pelberex.onekiss.jtt.R.string.version_test);
                break;
            default:
                verName = getString(com.pelberex.onekiss.jtt.R.string.version_beta_v2);
                break;
        }
        tvCopyRight.setText(getText(R.string.copyright)
                + CommonUtils.getVersion(this) + verName);

        phoneNumber = PhoneHelper.instance(this).getPhoneNumber().replace("+86", "");
        if (phoneNumber != null) {
            System.out.println("手机号码：" + phoneNumber);

            etPhone.setText(phoneNumber);
        }
    }

    private void initEvent() {
        btnLogin.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_forgetPwd.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        etVerify.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME go action submits; any other action returns false so the keyboard
                // handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    loginAction();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: SIM present, phone
     * entered, phone equal to the device number when that is known, and password entered. A code
     * is required only while the code field is shown and the typed phone equals lastInputPhone.
     */
    private boolean checkForm() {
        String simCardSeq = PhoneHelper.instance(activity).getICCID();//取得SIM卡序列号
        if (StringUtils.isEmptyNull(simCardSeq)) {
            ToastUtils.showToast(this, "未检测到SIM卡", Toast.LENGTH_LONG);
            return false;
        }

        String phone = etPhone.getText().toString().trim();
        if (StringUtils.isEmptyNull(phone)) {
            ToastUtils.showToast(this, "请输入手机号", Toast.LENGTH_SHORT);
            return false;
        } else {
            if (!StringUtils.isEmptyNull(phoneNumber)) {
                if (!phoneNumber.equals(phone)) {
                    ToastUtils.showToast(this, "输入手机号码与本机号码不一致", Toast.LENGTH_SHORT);

                    return false;
                }
            }
        }

        String pwd = etVerify.getText().toString().trim();
        if (StringUtils.isEmptyNull(pwd)) {
            ToastUtils.showToast(this, "请输入密码", Toast.LENGTH_SHORT);
            return false;
        }

        // If the code field is visible but no code was sent for this phone, the form still passes
        // and login sends no code.
        if (layoutCerificationCode.getVisibility() == View.VISIBLE) {
            if (!StringUtils.isEmptyNull(lastInputPhone)) {
                if (lastInputPhone.equals(phone)) {
                    String code = etCerificationCode.getText().toString().trim();
                    if (StringUtils.isEmptyNull(code)) {
                        ToastUtils.showToast(this, "请输入短信验证码", Toast.LENGTH_SHORT);
                        return false;
                    }
                }
            }
        }

        return true;
    }

    private void loginAction() {
        if (checkForm()) {
            String phone = etPhone.getText().toString().trim();
            String pwd = etVerify.getText().toString().trim();
            String ids = SharePersistent.getPerference(this, mStringIdKey);
            if (!StringUtils.isEmpty(ids)) {
                // The phone is appended unless indexOf finds it anywhere in the stored string; an
                // empty list is replaced by the phone alone.
                if (ids.indexOf(phone) == -1) {
                    SharePersistent.savePerference(this, mStringIdKey, ids + "," + phone);
                }
            } else {
                SharePersistent.savePerference(this, mStringIdKey, phone);
            }
            login(phone, pwd);
        }
    }

    private RelativeLayout layoutLogin;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getCodeBtn:
                // A code is requested only for a non-empty phone of exactly 11 characters; length
                // is the only format check.
                if (!etPhone.getText().toString().trim().equals("")) {
                    if (etPhone.getText().toString().trim().length() == 11) {
                        getVerificationCode();
                    } else {
                        ApplicationController.getInstance().showToast(activity,
                                "请输入正确的手机号");
                    }
                } else {
                    ApplicationController.getInstance().showToast(activity,
                            "请输入手机号");
                }

                break;
            case R.id.tv_register:
                Intent intent1 = new Intent(this, RegisterActivity.class);
                // Register and forgot-password share one request code, so either screen returning
                // RESULT_OK with phone and pwd extras logs in at once.
                startActivityForResult(intent1, REQUEST_CODE_REGISTER);
                break;
            case R.id.tv_forgetPSW:
                Intent intent = new Intent(this, ForgetPwdActivity.class);
                startActivityForResult(intent, REQUEST_CODE_REGISTER);
                break;
            case R.id.btn_login:
                loginAction();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_REGISTER:
                    // Data can be null even with RESULT_OK, and then nothing happens.
                    if(data != null) {
                        String phone = data.getStringExtra("phone");
                        String pwd = data.getStringExtra("pwd");
                        isSkip = true;
                        String ids = SharePersistent.getPerference(this, mStringIdKey);
                        if (!StringUtils.isEmpty(ids)) {
                            if (ids.indexOf(phone) == -1) {
                                SharePersistent.savePerference(this, mStringIdKey, ids + "," + phone);
                            }
                        } else {
                            SharePersistent.savePerference(this, mStringIdKey, phone);
                        }
                        login(phone, pwd);
                    }
                    break;
            }
        }
    }

    private void login(final String phone, String pwd) {
        // 登陆请求
        Map<String, String> params = new HashMap<String, String>();
        params.put("accId", phone);
        // The password is sent as the upper-cased MD5 digest of its text, never as typed.
        String password = MD5.getMessageDigest(pwd.getBytes())
                .toUpperCase();
        params.put("password", password);
        // The ICCID is read once and captured so that the same value is sent now and, on success,
        // saved for the SIM comparison on later starts.
        final String simCardSeq = PhoneHelper.instance(activity).getICCID();//取得SIM卡序列号
        params.put("simCardSeq", simCardSeq);

        String channelId = SharePreferenceManager.instance().getChannelId(this);
        if (!StringUtils.isEmptyNull(channelId)) {
            params.put("channelId", channelId);
        }

        // The code is attached only when logging in with the number it was sent to.
        if (!StringUtils.isEmptyNull(phone) && phone.equals(lastInputPhone)) {
            params.put("code", etCerificationCode.getText().toString().trim());
        }

        VolleyNetworkHelper.doPostResultString(activity, ServiceUrlConstant.LOGIN_URL, params,
                "正在登录，请稍候...", new VolleyNetworkHelper.PostResponseCallBack() {

                    @Override
                    public void SuccResponse(String res) {
                        Login login = JSON.parseObject(res, Login.class);
                        // A reply that parses to null shows the data-error message and keeps this
                        // screen open.
                        if (login != null) {
                            // SMS listening stops once logged in; the helper catches the error of
                            // a repeat unregister, so the later call from onDestroy does not
                            // throw.
                            unRegisterSMSBroadcastReceiver();
                            StatService.onEvent(getApplicationContext(), "login", "登录", 1);
                            ToastUtils.showToast(activity, "登录成功", Toast.LENGTH_SHORT);

                            //保存帐号
                            SharePreferenceManager.instance().saveAccount(activity, phone);
                            SharePreferenceManager.instance().saveUserId(activity, login.USER_ID);
                            SharePreferenceManager.instance().saveToken(activity, login.TOKEN);
                            SharePreferenceManager.instance().saveSIMNo(activity, simCardSeq);// 后续登录验证使用

                            // android 端判断登录成功的标志位
                            setResult(RESULT_OK);
                            // A login that the start (Welcome or Guide) opened goes on to the main page.
                            if (getCallingActivity() == null) {
                                startActivity(new Intent(activity, MainActivity.class));
                            }
                            activity.finish();
                        } else {
                            ToastUtils.showToast(
                                    activity,
                                    activity.getString(com.pelberex.onekiss.jtt.R.string.data_exception),
                                    Toast.LENGTH_LONG);
                        }

                    }

                    @Override
                    public void ErrorResponse(String code, String msg) {
                        if (!StringUtils.isEmptyNull(code)) {
                            // Error 1011 reveals the code field, after which checkForm and login
                            // start using the code; other error codes change nothing here.
                            if (code.equals("1011")) {
                                layoutCerificationCode.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void NetErrorResponse() {
                        ToastUtils.showToast(
                                activity,
                                activity.getString(com.pelberex.onekiss.jtt.R.string.net_err),
                                Toast.LENGTH_LONG);
                    }

                    @Override
                    public void LogoutResponse() {

                    }
                }, true);

    }

    @Override
    public Activity getCurrentActivity() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back unregisters the receiver and finishes without setting a result, so a caller started
        // for a result gets RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            unRegisterSMSBroadcastReceiver();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getVerificationCode() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", etPhone.getText().toString().trim());// 手机号
        params.put("type", "2");
        params.put("useType", "2");

        VolleyNetworkHelper.doPostResultString(activity, ServiceUrlConstant.SEND_CODE_URL, params,
                "正在发送短信验证码，请稍候...", new VolleyNetworkHelper.PostResponseCallBack() {

                    @Override
                    public void SuccResponse(String res) {
                        // lastInputPhone is set only after the server accepts the request, so a
                        // failed send does not turn on code checking for that number.
                        lastInputPhone = etPhone.getText().toString().trim();

                        ApplicationController.getInstance().showToast(activity, "短信验证码已发送，请注意查收");

                        testTask();
                    }

                    @Override
                    public void ErrorResponse(String code, String msg) {

                    }

                    @Override
                    public void NetErrorResponse() {
                        ToastUtils.showToast(
                                activity,
                                activity.getString(com.pelberex.onekiss.jtt.R.string.net_err),
                                Toast.LENGTH_LONG);
                    }

                    @Override
                    public void LogoutResponse() {

                    }
                }, true);
    }

    /**
     * Counts down by chaining tasks: each one waits a second in the background, then on the UI
     * thread decrements time, shows the seconds left and starts the next task. From 60 this runs
     * 60 ticks, about 60 seconds, and the tick that reaches 0 resets time to 60 and re-enables the
     * button.
     */
    private void testTask() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // An interrupted sleep only shortens that tick; the task still returns and the
                    // countdown continues.
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                time--;
                if (time == 0) {
                    time = 60;
                    btnGetCode.setClickable(true);
                    btnGetCode.setText(getString(R.string.verify2));
                } else {
                    btnGetCode.setClickable(false);
                    btnGetCode.setText(time + "秒后重发");
                    testTask();
                }
            }
        };
        task.execute();
    }

    Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            if (time > 0) {
                handler.postDelayed(this, TIME);
            }
        }
    });

    @Override
    protected void onDestroy() {
        // Unregistering runs before super.onDestroy; if success or Back already unregistered, the
        // helper absorbs the resulting error.
        unRegisterSMSBroadcastReceiver();
        super.onDestroy();
    }

    // 销毁广播
    private void unRegisterSMSBroadcastReceiver() {
        // unregisterReceiver throws for a receiver that is already removed, and the catch drops
        // that exception.
        try {
            if (mSMSBroadcastReceiver != null) {
                unregisterReceiver(mSMSBroadcastReceiver);
            }
        } catch (Exception e) {

        }
    }

}
