/*
 * Describes one service a user has opened, as plain properties with getters and setters.
 * SERVICE_STATE and ABNORMAL_PROMPT are public and also have accessors, so code may read or write
 * them either way with the same effect.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

/**
 * 用户已开通服务列表
 **/

public class UserOpenServiceBean implements Serializable {
    /**
     * Held fixed, so streams written before fields are added can still be read back; fields
     * missing from such a stream come back at their defaults.
     */
    private static final long serialVersionUID = 1L;
    private String CARD_AID;
    private String SERVICE_NAME;
    private String SERVICE_LOGO;
    /**
     * Int fields start at 0 and string fields at null until a setter or deserialization assigns
     * them.
     */
    private int OPEN_TYPE;
    private int SERVICE_ID;
    private String SERVICE_PIC;
    private int SERVICE_TYPE;
    private String APK_URL;
    /**
     * Public, so a direct write skips setSERVICE_STATE; both paths change the same field.
     */
    public int SERVICE_STATE;
    public String ABNORMAL_PROMPT;
    private String PACKAGE_NAME;

    public String getCARD_AID() {
        return CARD_AID;
    }

    public void setCARD_AID(String cARD_AID) {
        CARD_AID = cARD_AID;
    }

    public String getSERVICE_NAME() {
        return SERVICE_NAME;
    }

    public void setSERVICE_NAME(String sERVICE_NAME) {
        SERVICE_NAME = sERVICE_NAME;
    }

    public String getSERVICE_LOGO() {
        return SERVICE_LOGO;
    }

    public void setSERVICE_LOGO(String sERVICE_LOGO) {
        SERVICE_LOGO = sERVICE_LOGO;
    }

    public int getOPEN_TYPE() {
        return OPEN_TYPE;
    }

    public void setOPEN_TYPE(int oPEN_TYPE) {
        OPEN_TYPE = oPEN_TYPE;
    }

    public int getSERVICE_ID() {
        return SERVICE_ID;
    }

    public void setSERVICE_ID(int sERVICE_ID) {
        SERVICE_ID = sERVICE_ID;
    }

    public String getSERVICE_PIC() {
        return SERVICE_PIC;
    }

    public void setSERVICE_PIC(String sERVICE_PIC) {
        SERVICE_PIC = sERVICE_PIC;
    }

    public int getSERVICE_TYPE() {
        return SERVICE_TYPE;
    }

    public void setSERVICE_TYPE(int sERVICE_TYPE) {
        SERVICE_TYPE = sERVICE_TYPE;
    }

    public int getSERVICE_STATE() {
        return SERVICE_STATE;
    }

    public void setSERVICE_STATE(int sERVICE_STATE) {
        SERVICE_STATE = sERVICE_STATE;
    }

    public String getABNORMAL_PROMPT() {
        return ABNORMAL_PROMPT;
    }

    public void setABNORMAL_PROMPT(String aBNORMAL_PROMPT) {
        ABNORMAL_PROMPT = aBNORMAL_PROMPT;
    }

    public String getAPK_URL() {
        return APK_URL;
    }

    /**
     * Writes the argument into APK_URL, the field that getAPK_URL reads; PACKAGE_NAME is a
     * separate field with its own setter.
     */
    public void setAPK_URL(String pACKAGE_APK) {
        this.APK_URL = pACKAGE_APK;
    }

    public String getPACKAGE_NAME() {
        return PACKAGE_NAME;
    }

    public void setPACKAGE_NAME(String pACKAGE_NAME) {
        PACKAGE_NAME = pACKAGE_NAME;
    }

}
