package com.cmcc.wallet.nfc.api.core;

/**
 * Results from the wallet: resultCode 0 is success, commandId names the request, data carries
 * the answer (JSON or text).
 */
public interface ResponseCallback {
    void onResponse(int resultCode, String msg, int commandId, String data);
}
