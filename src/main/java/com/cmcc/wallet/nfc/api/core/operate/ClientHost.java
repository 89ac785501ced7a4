/*
 * Callbacks a MocamRequester uses to close the screen that hosts a reply.
 */
package com.cmcc.wallet.nfc.api.core.operate;

/**
 * Client交互接口定义
 */
public interface ClientHost {
    void onReady();

    /**
     * 关闭中间界面
     */
    void finishActivity();
}
