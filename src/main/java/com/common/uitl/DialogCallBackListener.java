/*
 * Dialog callback: subclasses must implement onCallBack, while onDo is an optional no-op hook.
 */
package com.common.uitl;

public abstract class DialogCallBackListener {

    public abstract void onCallBack(boolean isOK,String comment);

    public void onDo() {
    }
}
