/*
 * Request holder for changing the password-free setting: card number, open flag, quota and
 * session, all strings. Unlike the output types it does not extend BaseOutput, so it carries no
 * result code.
 */
package com.renlelio.prepay.business.model.card;

public class SetFreepwdInputVo {
    private String cardNum;
    private String isOpen;
    private String quota;
    private String session;

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public String getQuota() {
        return quota;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
