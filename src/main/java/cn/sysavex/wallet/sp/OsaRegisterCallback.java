/*
 * Binder callback created fresh for each register() call. Unlike the init callback, it holds its
 * own RegisterCallback. It relays both the service's start notice and its integer result straight
 * to that listener, so each registration reports to the caller that started it.
 */
package cn.sysavex.wallet.sp;

import cn.sysavex.wallet.sp.callback.RegisterCallback;
import cn.sysavex.wallet.sp.util.MyLogUtil;

import com.unicom.open.service.IOSAServiceCallback;

final class OsaRegisterCallback extends IOSAServiceCallback.Stub {
    final SpAppOSAA owner;

    private final RegisterCallback callback;

    OsaRegisterCallback(SpAppOSAA osaa,RegisterCallback callback) {
        this.owner = osaa;
        this.callback=callback;
    }

    public final void onStart() {
        MyLogUtil.d(SpAppOSAA.logTag, "register callback onstart");
        callback.registerOnStart();
    }

    public final void result(int result) {
        MyLogUtil.d(SpAppOSAA.logTag, "register callback result:" + result);
        callback.registerResult(result);
    }
}
