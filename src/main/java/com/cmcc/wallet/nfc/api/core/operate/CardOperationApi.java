package com.cmcc.wallet.nfc.api.core.operate;

import android.content.Context;

/**
 * Operations the wallet carries out on the SIM card; results come back through ResponseCallback.
 */
public interface CardOperationApi {
    void doInitSE(Context context, String json);

    void doInstallCard(Context context, String json, boolean isNoUI);

    void doChangeDefaultCard(Context context, String json, boolean isNoUI);

    void doUninstallCard(Context context, String json);

    int doTransmit(String requestTag, String apduBytes);

    void sendRequestToMocam(Context context, String json);
}
