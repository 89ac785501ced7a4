/*
 * Reads this application's UID and the SHA1 of its first signing certificate through
 * PackageManager and stores them in SpInformation. getInstance must run first: it sets the shared
 * static context and packageManager that getUid, getSignatureHash and isAppInstalled read. It
 * fills SpInformation.UID and HASH only while they still hold 0 or null.
 */
package cn.sysavex.wallet.sp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

/**
 * 应用信息处理 <br>
 * 提供应用信息获取处理功能 
 * 可以获取应用UID、获取签名SHA1
 * 
 */
public class AppInformation {
    static AppInformation instance = null;// 单例模式
    static Context context;
    static PackageManager packageManager = null;
    private static String logTag = "AppInformation";
    //类实例化
    private AppInformation() {
    }
    
    /**
     * 创建实例<br>
     * 单例模式
     */
    private synchronized static void createInstance(){
        if(instance == null){
            instance = new AppInformation();
        }
    }
    
    /**
     * Returns 0 when the lookup throws, which leaves SpInformation.UID at 0 so the next
     * getInstance tries again.
     */
    private static int getUid() {
        int uid = 0;
        try {
            PackageManager pm = packageManager;
            ApplicationInfo appInfo = pm.getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            uid = appInfo.uid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uid;
    }

    /**
     * Each byte is masked to 0–255 and written as two lowercase hex digits, so {5, -1} becomes
     * "05ff". Null or zero-length input returns null.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Only signatures[0] is hashed. Any failure, including a missing signature array, yields null,
     * so HASH is tried again on the next getInstance.
     */
    private static String getSignatureHash() {
        try {
            String pkgName = context.getPackageName();
            PackageManager pm = packageManager;
            PackageInfo packageinfo = pm.getPackageInfo(pkgName,
                    PackageManager.GET_SIGNATURES);
            return bytesToHexString(MessageDigest.getInstance("SHA1").digest(
                    packageinfo.signatures[0].toByteArray()));
        } catch (Exception e) {
        }
        return null;
    }
    
    
    /**
     * 获取实例<br>
     * @param ctx  上下文环境
     * @return AppInformation
     */
    public static AppInformation getInstance(Context ctx) {
        if(instance == null){
            createInstance();
        }
        // The context is replaced on every call, so the latest caller's context is the one later
        // lookups use.
        context = ctx;
        packageManager = context.getPackageManager();

        if(SpInformation.UID == 0 ){
        	SpInformation.UID = getUid();
        }
        if(SpInformation.HASH == null){
        	MyLogUtil.d(logTag, "get hash");
        	SpInformation.HASH = getSignatureHash();
        }
        return instance;
    }

    /**
     * 应用程序是否安装
     * @param pkgName 包名
     * @return 已安装返回ResponseCode.SUCCESS,否则ResponseCode.FAIL
     */
    public int isAppInstalled(String pkgName) {
        // SUCCESS means getPackageInfo found the package; only NameNotFoundException maps to FAIL.
        int t = 0;
        try {
        	PackageManager pm = packageManager;
            pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            t = ResponseCode.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            t = ResponseCode.FAIL;
        }
        return t;

    }


}
