/*
 * Receives bind events for the service bound in SpAppOSAA.init(). On connect, it wraps the binder
 * as the AIDL interface, marks the owner bound and at once sends the init request with the owner's
 * serviceCallback, so the init result reaches the caller through OsaInitCallback. On disconnect,
 * it only clears the bound flag.
 */
package cn.sysavex.wallet.sp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import cn.sysavex.wallet.sp.util.MyLogUtil;

import com.unicom.open.service.IOSAService;

final class OsaServiceConnection implements ServiceConnection {
    final SpAppOSAA owner;

    OsaServiceConnection(SpAppOSAA osaa) {
        this.owner = osaa;
    }

    public final void onServiceConnected(ComponentName compName,
            IBinder binder) {
        MyLogUtil.d(SpAppOSAA.logTag, "OSAA onServiceConnected");
        this.owner.service = IOSAService.Stub.asInterface(binder);
        this.owner.bound = true;
        try {
            this.owner.service.init(SpAppOSAA.jsonCreat.createJson(
                    this.owner.init, null), this.owner.serviceCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void onServiceDisconnected(ComponentName compName) {
        MyLogUtil.d(SpAppOSAA.logTag, "onServiceDisconnected");
        this.owner.bound = false;
    }
}
