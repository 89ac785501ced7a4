/*
 * Binder callback passed with the service's init request. It logs the start and forwards the
 * integer result to whichever InitCallback the owning SpAppOSAA stored in its most recent init()
 * call.
 */
package cn.sysavex.wallet.sp;

import cn.sysavex.wallet.sp.util.MyLogUtil;

import com.unicom.open.service.IOSAServiceCallback;

final class OsaInitCallback extends IOSAServiceCallback.Stub {
    final SpAppOSAA owner;

    OsaInitCallback(SpAppOSAA osaa) {
        this.owner = osaa;
    }

    public final void onStart() {
        MyLogUtil.d(SpAppOSAA.logTag, "init callback onstart");
    }

    public final void result(int result) {
        MyLogUtil.d(SpAppOSAA.logTag, "init callback result:" + result);
        this.owner.initCallback.initEnd(result);
    }
}
