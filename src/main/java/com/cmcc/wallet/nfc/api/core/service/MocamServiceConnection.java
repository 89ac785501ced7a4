/*
 * Receives the binding outcome for MocamServiceManager and writes the resulting service and
 * connection state straight into the manager's package-private fields. On connect it opens a
 * session. On disconnect it clears the service and reports failure code 10001 with event type 140.
 */
package com.cmcc.wallet.nfc.api.core.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cmcc.wallet.mocam.aidl.RemoteService;
import com.cmcc.wallet.mocam.aidl.RemoteServiceStub;

final class MocamServiceConnection implements ServiceConnection {

    final MocamServiceManager manager;
    
    private final String packageName;
    
    MocamServiceConnection(MocamServiceManager manager, String packageName) {
        this.manager = manager;
        // Holds the aid passed by bindMocamService, which is reused for every openSession from
        // this connection.
        this.packageName = packageName;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // 绑定成功
        RemoteService mS = RemoteServiceStub.asInterface(service);
        manager.service = mS;
        manager.connected = true;
        manager.openSession(packageName);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        manager.connected = false;
        manager.service = null;
        if (manager.callback != null) {
            manager.callback.onResponse(10001, "连接AIDL服务失败", 140, "连接AIDL服务失败");
        }
    }

}
