/*
 * Finds which of two wallet package names is installed, using PackageManager lookups that treat
 * NameNotFoundException as not installed. The newer name wins when both are present and is also
 * the fallback when neither is.
 */
package com.cmcc.wallet.nfc.api.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppMangerUtils {
    /**
     * 获取当前设备上安装应用（提供NFC功能）的包名<br/>
     * 安装了com.cmcc.wallet，优先返回（最新的这名）<br/>
     * 安装了com.cyber.wallet，次选返回<br/>
     * 都未安装，默认返回com.cmcc.wallet <br/>
     * @param context 上下文
     * @return 当前安装应用的包名
     */
    public static String getMocamPackageName(Context context) {
        if (isMocamInstalled(context, OpenSdkCfg.MOCAM_PACKAGE_NAME_NEW)) {
            return OpenSdkCfg.MOCAM_PACKAGE_NAME_NEW;
        } else if (isMocamInstalled(context, OpenSdkCfg.MOCAM_PACKAGE_NAME)) {
            return OpenSdkCfg.MOCAM_PACKAGE_NAME;
        } else {
            // Returned even when nothing is installed, so a caller that needs a real install must
            // check isMocamInstalled first, as sendRequestToMocam does.
            return OpenSdkCfg.MOCAM_PACKAGE_NAME_NEW;//默认
        }
    }

    /**
     * 判断当前设备上是否安装应用和包<br/>
     * 不关注包名，只要安装上就可以<br/>
     * @param context
     * @return 
     */
    public static boolean isMocamInstalled(Context context) {
        return isMocamInstalled(context, OpenSdkCfg.MOCAM_PACKAGE_NAME_NEW)
                || isMocamInstalled(context, OpenSdkCfg.MOCAM_PACKAGE_NAME);
    }

    /**
     * 判断对应包名当前设备上是否安装应用和包<br/>
     * @param context
     * @param packgeName
     * @return 
     */
    public static boolean isMocamInstalled(Context context, String packgeName) {
        try {
            // Flags 0 request no extra package details; only whether the lookup succeeds matters.
            return context.getPackageManager().getPackageInfo(packgeName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
