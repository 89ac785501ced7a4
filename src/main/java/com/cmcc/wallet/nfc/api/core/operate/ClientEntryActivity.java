/*
 * Landing screen that an external app returns to after a request. On creation it passes its launch
 * intent to the registered MocamRequester, which reads the reply and calls finishActivity. With no
 * requester registered, the screen simply closes.
 */
package com.cmcc.wallet.nfc.api.core.operate;

import android.app.Activity;
import android.os.Bundle;

import com.cmcc.wallet.nfc.api.core.service.MocamServiceManager;

/**
 * 接收和包返回的中间界面，交由{@link MocamRequester#handleResponse(android.content.Intent, ClientHost)}处理
 */
public class ClientEntryActivity extends Activity implements ClientHost {

    @Override
    public final void finishActivity() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final MocamRequester operator = MocamServiceManager.getInstance().getCardOperator();
        if (operator != null) {
            operator.handleResponse(getIntent(), this);
        } else {
            finish();
        }
    }

    @Override
    public final void onReady() {}

}
