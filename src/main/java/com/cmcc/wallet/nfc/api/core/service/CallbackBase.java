/*
 * Redeclares both watcher callbacks as abstract, so concrete watchers such as ResponseHandler must
 * implement result and event handling.
 */
package com.cmcc.wallet.nfc.api.core.service;

import com.cmcc.wallet.mocam.aidl.RemoteWatcherStub;

public abstract class CallbackBase extends RemoteWatcherStub {
    
    @Override
    public abstract int onResult(int code, int option, String userId);
    
    @Override
    public abstract void onEvent(int eventType, int index, int resultCode, String message);
    
}
