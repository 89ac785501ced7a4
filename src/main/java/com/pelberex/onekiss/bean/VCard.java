/*
 * Holds one virtual-card service record as private fields with paired getters and setters and no
 * other logic. Nothing is checked or derived: each setter overwrites its field and each getter
 * returns it unchanged. Because there is no equals or hashCode, two records with identical fields
 * are still distinct objects in sets and maps. Every field is non-transient, so all of them travel
 * in the serialized form, including CARD_AID, which is declared among the methods.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class VCard implements Serializable {

    /**
     * Int fields like this one start at 0 when never set, so 0 cannot be told apart from a missing
     * value.
     */
    private int SERVICE_STATE;
    /**
     * The MOBILE_, TELECOM_ and UNICOM_ prefixes each pair a CAP_URL with an SE_DOMAIN; this class
     * stores all six side by side and does not choose among them.
     */
    private String MOBILE_CAP_URL;
    private int AUTH_TYPE;
    private String SERVICE_LOGO;
    private String VCARD_NO;
    private String ABNORMAL_PROMPT;
    private int AUTH_USER_USE;
    private String TELECOM_SE_DOMAIN;
    private String UNICOM_CAP_URL;
    private String TELECOM_CAP_URL;
    private String SERVICE_EXPLAIN;
    /**
     * Held as a string, unlike SERVICE_TYPE, which is an int.
     */
    private String SERVICE_EQM_TYPE;
    private int SERVICE_ID;
    private int SERVICE_TYPE;
    private String SERVICE_NAME;
    private String MOBILE_SE_DOMAIN;
    private String UNICOM_SE_DOMAIN;
    private int IF_OPEN;
    /**
     * The only field with an initializer, so getAPPLET_AID returns an empty string rather than
     * null until something else is set.
     */
    private String APPLET_AID = "";
    // 第三方虚拟卡图片
    private String RCARD_PIC;
    private String SERVICE_INSTR_URL;
    private int USER_WHITELIST_STATE;

    /**
     * A fixed serialization version; it sits below the fields but applies to the whole class.
     */
    private static final long serialVersionUID = 1L;

    public int getAUTH_TYPE() {
        return AUTH_TYPE;
    }

    public void setAUTH_TYPE(int aUTH_TYPE) {
        AUTH_TYPE = aUTH_TYPE;
    }

    public int getAUTH_USER_USE() {
        return AUTH_USER_USE;
    }

    public void setAUTH_USER_USE(int aUTH_USER_USE) {
        AUTH_USER_USE = aUTH_USER_USE;
    }

    public int getIF_OPEN() {
        return IF_OPEN;
    }

    public void setIF_OPEN(int iF_OPEN) {
        IF_OPEN = iF_OPEN;
    }

    public String getSERVICE_EXPLAIN() {
        return SERVICE_EXPLAIN;
    }

    public void setSERVICE_EXPLAIN(String sERVICE_EXPLAIN) {
        SERVICE_EXPLAIN = sERVICE_EXPLAIN;
    }

    /**
     * Declared here among the accessors, but it is an ordinary instance field like the ones above:
     * serialized, and null by default.
     */
    private String CARD_AID;

    public String getCARD_AID() {
        return CARD_AID;
    }

    public void setCARD_AID(String cARD_AID) {
        CARD_AID = cARD_AID;
    }

    public int getSERVICE_TYPE() {
        return SERVICE_TYPE;
    }

    public void setSERVICE_TYPE(int sERVICE_TYPE) {
        SERVICE_TYPE = sERVICE_TYPE;
    }

    public String getSERVICE_NAME() {
        return SERVICE_NAME;
    }

    public void setSERVICE_NAME(String sERVICE_NAME) {
        SERVICE_NAME = sERVICE_NAME;
    }

    public int getSERVICE_ID() {
        return SERVICE_ID;
    }

    public void setSERVICE_ID(int sERVICE_ID) {
        SERVICE_ID = sERVICE_ID;
    }

    public String getSERVICE_LOGO() {
        return SERVICE_LOGO;
    }

    public void setSERVICE_LOGO(String sERVICE_LOGO) {
        SERVICE_LOGO = sERVICE_LOGO;
    }

    public String getMOBILE_CAP_URL() {
        return MOBILE_CAP_URL;
    }

    public void setMOBILE_CAP_URL(String mOBILE_CAP_URL) {
        MOBILE_CAP_URL = mOBILE_CAP_URL;
    }

    public String getTELECOM_CAP_URL() {
        return TELECOM_CAP_URL;
    }

    public void setTELECOM_CAP_URL(String tTELECOM_CAP_URL) {
        TELECOM_CAP_URL = tTELECOM_CAP_URL;
    }

    public String getUNICOM_CAP_URL() {
        return UNICOM_CAP_URL;
    }

    public void setUNICOM_CAP_URL(String uNICOM_CAP_URL) {
        UNICOM_CAP_URL = uNICOM_CAP_URL;
    }

    public String getSERVICE_EQM_TYPE() {
        return SERVICE_EQM_TYPE;
    }

    public void setSERVICE_EQM_TYPE(String sERVICE_EQM_TYPE) {
        SERVICE_EQM_TYPE = sERVICE_EQM_TYPE;
    }

    public String getMOBILE_SE_DOMAIN() {
        return MOBILE_SE_DOMAIN;
    }

    public void setMOBILE_SE_DOMAIN(String mOBILE_SE_DOMAIN) {
        MOBILE_SE_DOMAIN = mOBILE_SE_DOMAIN;
    }

    public String getTELECOM_SE_DOMAIN() {
        return TELECOM_SE_DOMAIN;
    }

    public void setTELECOM_SE_DOMAIN(String tELECOM_SE_DOMAIN) {
        TELECOM_SE_DOMAIN = tELECOM_SE_DOMAIN;
    }

    public String getUNICOM_SE_DOMAIN() {
        return UNICOM_SE_DOMAIN;
    }

    public void setUNICOM_SE_DOMAIN(String uNICOM_SE_DOMAIN) {
        UNICOM_SE_DOMAIN = uNICOM_SE_DOMAIN;
    }

    public String getVCARD_NO() {
        return VCARD_NO;
    }

    public void setVCARD_NO(String vCARD_NO) {
        VCARD_NO = vCARD_NO;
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

    public String getAPPLET_AID() {
        return APPLET_AID;
    }

    /**
     * Accepts null as well, which replaces the empty-string default.
     */
    public void setAPPLET_AID(String aPPLET_AID) {
        APPLET_AID = aPPLET_AID;
    }

    public String getRCARD_PIC() {
        return RCARD_PIC;
    }

    public void setRCARD_PIC(String rCARD_PIC) {
        RCARD_PIC = rCARD_PIC;
    }

    public String getSERVICE_INSTR_URL() {
        return SERVICE_INSTR_URL;
    }

    public void setSERVICE_INSTR_URL(String sERVICE_INSTR_URL) {
        SERVICE_INSTR_URL = sERVICE_INSTR_URL;
    }

    public int getUSER_WHITELIST_STATE() {
        return USER_WHITELIST_STATE;
    }

    public void setUSER_WHITELIST_STATE(int uSER_WHITELIST_STATE) {
        USER_WHITELIST_STATE = uSER_WHITELIST_STATE;
    }
}
