package com.cmcc.wallet.nfc.api.core.request;

/**
 * Queries to the wallet about an applet; each answers through ResponseCallback.
 */
public interface CardRequests {
    void doCheckCardInstalled(String bankCardAID);

    void doCheckDefaultCard(String bankCardAID);

    void doCheckNFCFeature(String bankCardAID);

    void doCheckUpdate(String bankCardAID);

    void doGetSimInfo(String bankCardAID);

    void queryAllCardInfomation(String requestInfo);
}
