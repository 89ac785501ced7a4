/*
 * Holds a virtual card's detail fields plus a list of MakeUp records, each reached through a plain
 * getter and setter.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 虚拟卡详细信息
 **/

public class VCardDetailBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String NAME;
    private int PAPER_TYPE;
    private String PHONE_NO;
    private String PAPER_NO;
    private int IF_OPEN;
    private String ADDRESS;
    /**
     * Null until setMAKEUP runs; for the bean to serialize, the stored List itself must be
     * serializable, and its MakeUp elements already are.
     */
    private List<MakeUp> MAKEUP;

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String nAME) {
        NAME = nAME;
    }

    public int getPAPER_TYPE() {
        return PAPER_TYPE;
    }

    public void setPAPER_TYPE(int pAPER_TYPE) {
        PAPER_TYPE = pAPER_TYPE;
    }

    public String getPHONE_NO() {
        return PHONE_NO;
    }

    public void setPHONE_NO(String pHONE_NO) {
        PHONE_NO = pHONE_NO;
    }

    public String getPAPER_NO() {
        return PAPER_NO;
    }

    public void setPAPER_NO(String pAPER_NO) {
        PAPER_NO = pAPER_NO;
    }

    public int getIF_OPEN() {
        return IF_OPEN;
    }

    public void setIF_OPEN(int iF_OPEN) {
        IF_OPEN = iF_OPEN;
    }

    public String getADDRESS() {
        return ADDRESS;
    }

    public void setADDRESS(String aDDRESS) {
        ADDRESS = aDDRESS;
    }

    /**
     * Returns the stored list itself, so changes made through the returned list show up in this
     * bean.
     */
    public List<MakeUp> getMAKEUP() {
        return MAKEUP;
    }

    public void setMAKEUP(List<MakeUp> mAKEUP) {
        MAKEUP = mAKEUP;
    }


    /**
     * 补办记录
     */
    public static class MakeUp implements Serializable {
        /**
         * MakeUp is static, so instances exist without an outer bean, and it declares no fields,
         * so each one serializes with no data.
         */
        private static final long serialVersionUID = 1L;
    }
}
