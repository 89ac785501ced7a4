package com.cmcc.wallet.nfc.api.core.service;

import android.content.Context;

/**
 * Connection lifecycle: doVerify binds and opens a session, and unBindService releases both.
 */
public interface ServiceApi {
    
    /**
     * 连接AIDL远程服务
     * @param context
     * @param appAid 应用 AID
     */
    void doVerify(Context context, String appAid);
    
    /**
     * 取消AIDL远程服务绑定
     * @param context 应用上下文
     */
    void unBindService(Context context);
}
