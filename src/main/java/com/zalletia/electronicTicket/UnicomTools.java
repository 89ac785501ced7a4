/*
 * Keeps app-wide helpers behind a lazily created singleton whose Context sits in a static field
 * set by init. Every SharedPreferences-backed method reads or writes through that Context, so init
 * must run before them, and exit clears it. Login data (login flag, session, user tag, phone, user
 * ID, register time and a second session key) lives in the "LoginInfo" preferences file, and the
 * order code lives in a separate "orderCode" file. Card number and coupon mark are held only in
 * memory on the instance. The network, NFC and foreground checks read system state and may show a
 * toast.
 */
package com.zalletia.electronicTicket;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.renlelio.base.https.CNetHelper;
import com.renlelio.base.utils.LogHelper;
import com.renlelio.base.utils.NFCHelper;
import com.renlelio.prepay.widget.MessageBox;
import com.zalletia.electronicTicket.utils.PhoneHelper;

public class UnicomTools {

    private static final String TAG = "UnicomTools";
    // 上下文实例
    private static Context context;

    // 程序实例
    public static UnicomTools mApplicationContext = null;

    /**
     * Compile-time switch that gates the debug log lines written when sessions are saved.
     */
    public final static boolean printLog = true;

    /**
     * Kept only in memory on this instance, not in preferences, so the value is lost once exit
     * drops the singleton and a new one is created.
     */
    private String cardNum;
    private String couponMark;
    /**
     * Filled from the phone's subscriber ID during init; it stays empty if init is never called.
     */
    public static String operator = "";

    /**
     * Lazy creation without synchronization; an object created here has no Context until init is
     * called on it.
     */
    public static UnicomTools instance() {
        if (mApplicationContext == null) {
            mApplicationContext = new UnicomTools();
        }
        return mApplicationContext;
    }

    /**
     * Must be called before any method that uses preferences or checkNFC; it registers this object
     * as the singleton even if instance() had already built a different one.
     */
    public void init(Context mContext) {
        this.context = mContext;
        mApplicationContext = this;
        operator = PhoneHelper.instance(context).getSubscriberId();
    }

    /**
     * After this, preferences methods fail until init runs again, and a later instance() call
     * returns a fresh object with null card number and coupon mark.
     */
    public static void exit() {
        context = null;
        mApplicationContext = null;
    }

    /**
     * Toast显示编程中提示
     */
    public static void showToast(Context context, String str) {
        // Null or empty text falls back to a fixed placeholder message instead of showing a blank
        // toast.
        if (str != null && !str.equals("")) {
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "正在建设中...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检测网络
     */
    public boolean isConnetNet(Context paramContext) {
        // A network state of 3 from CNetHelper counts as offline; here the user also sees a toast,
        // while isConnetNetNotMessage makes the same check silently.
        if (CNetHelper.getNetState(paramContext) == 3) {
            MessageBox.CreateToast(paramContext, R.string.no_net_state).show();
            return false;
        }

        return true;
    }

    public boolean isConnetNetNotMessage(Context paramContext) {
        if (CNetHelper.getNetState(paramContext) == 3) {
            return false;
        }

        return true;
    }

    /**
     * 检测NFC是否可用
     */
    public int checkNFC() {
        // Relies on the static Context from init; codes 1 and 2 get explanatory long toasts, and
        // any other code passes through without a message.
        int iRet = NFCHelper.checkNFC(context);

        if (iRet == 1) {
            Toast.makeText(context, "您所使用手机无NFC功能，NFC订单支付功能将无法使用",
                    Toast.LENGTH_LONG).show();
        } else if (iRet == 2) {
            Toast.makeText(context, "您的NFC功能处于关闭状态，NFC订单支付功能将无法使用",
                    Toast.LENGTH_LONG).show();
        }

        return iRet;
    }

    /**
     * 存储用户信息：登录状态、会话密钥、用户身份标识、用户号码、用户ID、注册时间
     */
    public void setUserInfo(String isLogin, String session, String userTag, String phone,
                            String userID, String registerTime) {
        // Mode 0 is Context.MODE_PRIVATE; all six values go into one editor and are written
        // together by a single synchronous commit, so they are saved as a set.
        SharedPreferences userInfo = context.getSharedPreferences("LoginInfo", 0);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putString("isLogin", isLogin);
        editor.putString("session", session);
        editor.putString("userTag", userTag);
        editor.putString("phone", phone);
        editor.putString("userID", userID);
        editor.putString("registerTime", registerTime);
        editor.commit();
    }

    /**
     * 获取用户信息： 会话密钥、身份验证ID、用户号码、用户ID、registerTime
     */
    public String[] getUserInfo() {
        // Missing keys read as empty strings, so a user who never logged in gets five empty
        // entries rather than nulls.
        SharedPreferences userInfo = context.getSharedPreferences("LoginInfo", 0);
        String session = userInfo.getString("session", "");
        String userTag = userInfo.getString("userTag", "");
        String phone = userInfo.getString("phone", "");
        String userID = userInfo.getString("userID", "");
        String registerTime = userInfo.getString("registerTime", "");
        // Array order is session, user tag, phone, user ID, register time; the login flag is not
        // included, and callers index by this order.
        String[] Info = {session, userTag, phone, userID, registerTime};
        return Info;
    }

    /**
     * 获取用户身份验证
     */
    public String getUserTag() {
        SharedPreferences userInfo = context.getSharedPreferences("LoginInfo", 0);
        String userTag = userInfo.getString("userTag", "");
        return userTag;
    }

    /**
     * 获取用户注册时间
     */
    public String getRegisterTime() {
        SharedPreferences userInfo = context.getSharedPreferences("LoginInfo", 0);
        String registerTime = userInfo.getString("registerTime", "");
        return registerTime;
    }

    /**
     * 获取是否登录
     */
    public boolean isLogin() {
        SharedPreferences userInfo = context.getSharedPreferences("LoginInfo", 0);
        String isLogin = userInfo.getString("isLogin", "");
        // Only the exact string "1" means logged in; a missing key reads as "" and any other
        // stored value yields false.
        if (isLogin != null && "1".equals(isLogin)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取用户session
     */
    public String getUserSession() {
        SharedPreferences userInfo = context.getSharedPreferences("LoginInfo", 0);
        String strSession = userInfo.getString("session", "");
        return strSession;
    }

    /**
     * 设置用户 session
     */
    public void setUserSession(String session) {
        if (printLog) {
            LogHelper.d(TAG, "要保存的session");
        }
        // Overwrites only the session key and leaves the other login fields untouched.
        SharedPreferences settingpayphone = context.getSharedPreferences("LoginInfo", 0);
        SharedPreferences.Editor editor = settingpayphone.edit();
        editor.putString("session", session);
        editor.commit();
    }

    /**
     * 获取用户手机号码
     */
    public String getUserPhone() {

        SharedPreferences userInfo = context.getSharedPreferences("LoginInfo", 0);
        String strPhone = userInfo.getString("phone", "");
        return strPhone;
    }

    /**
     * 获取用户ID
     */
    public String getUserID() {

        SharedPreferences userInfo = context.getSharedPreferences("LoginInfo", 0);
        String strPhone = userInfo.getString("userID", "");
        return strPhone;
    }

    /**
     * 存储订单编号：
     */
    public void setOrderCode(String orderCode) {
        // Uses its own preferences file, so it is kept apart from the "LoginInfo" data.
        SharedPreferences setOrderCode = context.getSharedPreferences("orderCode", 0);
        SharedPreferences.Editor editor = setOrderCode.edit();
        editor.putString("orderCode", orderCode);
        editor.commit();
    }

    /**
     * 获取订单编号信息：
     */
    public String getOrderCode() {
        SharedPreferences userInfo = context.getSharedPreferences("orderCode", 0);
        String orderCode = userInfo.getString("orderCode", "");
        return orderCode;
    }

    /**
     * 是否当前应用程序处于前台
     */
    public boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the top activity of the most recent task; getRunningTasks(1) returns at
        // most one entry.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        // True only when the top activity belongs to the same package as the passed Context.
        if (!TextUtils.isEmpty(currentPackageName)
                && currentPackageName.equals(context.getPackageName())) {
            return true;
        }

        return false;
    }

    /**
     * 设置用户 phone
     */
    public void setUserPhone(String phone) {

        SharedPreferences settingphone = context.getSharedPreferences("LoginInfo", 0);
        SharedPreferences.Editor editor = settingphone.edit();
        editor.putString("phone", phone);
        editor.commit();
    }

    /**
     * 设置用户sptsm session
     */
    public void setSptsmUserSession(String session) {
        if (printLog) {
            LogHelper.d(TAG, "要保存的sptsm session");
        }
        // Stored under "sptsmSession", a key separate from "session", so the two sessions do not
        // overwrite each other.
        SharedPreferences settingpayphone = context.getSharedPreferences("LoginInfo", 0);
        SharedPreferences.Editor editor = settingpayphone.edit();
        editor.putString("sptsmSession", session);
        editor.commit();
    }

    /**
     * 获取用户sptsm session
     */
    public String getSptsmUserSession(String session) {
        // Reads the stored "sptsmSession" value, or "" when none was saved.
        SharedPreferences userInfo = context.getSharedPreferences("LoginInfo", 0);
        String strSession = userInfo.getString("sptsmSession", "");
        return strSession;

    }

    /**
     * Returns null until setCardNum is called on this same instance.
     */
    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getCouponMark() {
        return couponMark;
    }

    public void setCouponMark(String couponMark) {
        this.couponMark = couponMark;
    }

}
