/*
 * Checks for the Unicom OSA plugin through SpAppUtil and, if it is absent, offers to install it,
 * showing progress in an uncancellable dialog. checkOSAPlug stores the activity and callback, then
 * either reports success at once or shows the confirm dialog. Install progress and failure go
 * through mHandler2, which dismisses the dialog and reports the outcome. Every outcome goes
 * through setCallBack, which releases the SpAppUtil before calling the caller's callback once with
 * one of the three result codes.
 */
package com.pelberex.onekiss.city.cdeticket;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sysavex.wallet.sp.SpAppUtil;
import cn.sysavex.wallet.sp.SpAppUtilFactory;
import cn.sysavex.wallet.sp.callback.ProgressCallback;

import com.pelberex.onekiss.R;
import com.pelberex.onekiss.telecomCAP.CircleProgressBar;
import com.pelberex.onekiss.util.MyDialog;

public class CheckUnicomOSAPlug {

    private SpAppUtil spApp = null;

    public static final String SCC = "0000";

    public static final String FAIL = "1000";

    public static final String DOWN_SCC = "2000";

    /**
     * Lazy singleton without locking; the activity, dialog and callback fields are overwritten by
     * each checkOSAPlug call.
     */
    private static CheckUnicomOSAPlug instance;
    private Activity activity;
    private Dialog dialog;
    private CircleProgressBar mBar;
    private CheckUnicomOSAPlugCallBack checkUnicomOSAPlugCallBack;

    public static final int DOWN_UNICOM_OSA_FAIL = 0x1000;
    public static final int DOWN_UNICOM_OSA_SCC = 0x2000;

    private CheckUnicomOSAPlug() {
    }

    public static CheckUnicomOSAPlug getInstance() {
        if (instance == null) {
            instance = new CheckUnicomOSAPlug();
        }
        return instance;
    }

    public void checkOSAPlug(Activity ac, CheckUnicomOSAPlugCallBack callBack) {
        activity = ac;
        checkUnicomOSAPlugCallBack = callBack;
        spApp = SpAppUtilFactory.createSpaAppUtil(activity);
        // A detectOSA result of 1000 is treated as the plugin already being installed; any other
        // value leads to the download prompt.
        if (spApp.detectOSA() == 1000) {
            setCallBack(SCC, "OSA插件已经安装");
        } else {
            showDownOSADialog();
        }
    }

    private void showDownOSADialog() {
        MyDialog.showMsgDialog(activity, "温馨提示", "联通用户需要下载联通OSA插件，是否下载？", true, true, new MyDialog.DialogBtnCallBack() {
            @Override
            public void confirmCallBack() {
                installOSA();
            }

            @Override
            public void cancelCallBack() {
                setCallBack(FAIL, "初始化联通OSA失败");
            }
        });
    }


    private ProgressCallback progressCallback = new ProgressCallback() {
        // The progress bar is updated on every report. Only a value of exactly 100 closes the
        // dialog and reports success.
        public void success(int progress) {
            mBar.setProgress(progress);
            if (progress == 100) {
                dialog.dismiss();
                mHandler2.sendEmptyMessage(DOWN_UNICOM_OSA_SCC); //OSA插件安装完成;
            }
        }

        public void fail(int errorCode) {
            mHandler2.sendEmptyMessage(DOWN_UNICOM_OSA_FAIL); //下载OSA插件失败;
        }
    };

    /**
     * The dialog is shown before installOSA starts, so mBar and dialog exist when the first
     * progress report arrives.
     */
    private void installOSA() {
        downUnicomOSA();
        spApp.installOSA(progressCallback);
    }

    private void downUnicomOSA() {
        dialog = new Dialog(activity, R.style.myDialog);
        dialog.setContentView(R.layout.down_telecom_cap_dialog_layout);
        mBar = (CircleProgressBar) dialog.findViewById(R.id.myProgress);
        mBar.setProgress(0);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Built with a Callback, so result handling runs on the Looper of the thread that created the
     * singleton.
     */
    private Handler mHandler2 = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == DOWN_UNICOM_OSA_FAIL) {
                //下载OSA插件失败
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(activity, "下载联通OSA插件失败", Toast.LENGTH_LONG).show();
                setCallBack(FAIL, "下载联通OSA插件失败");

            } else if (msg.what == DOWN_UNICOM_OSA_SCC) {
                setCallBack(DOWN_SCC, "OSA插件下载成功");
            }
            return true;
        }
    });

    public void releaseSP() {
        // Any exception from release, including one thrown when spApp is already null, is
        // swallowed, so setCallBack always reaches the callback.
        try {
            spApp.release();
            spApp = null;
        } catch (Exception e) {

        }
    }

    private void setCallBack(String code, String msg) {
        // Releasing first means a callback that calls checkOSAPlug again gets a new SpAppUtil
        // rather than a released one.
        releaseSP();
        checkUnicomOSAPlugCallBack.result(code, msg);
    }

    public interface CheckUnicomOSAPlugCallBack {
        void result(String code, String msg);
    }
}
