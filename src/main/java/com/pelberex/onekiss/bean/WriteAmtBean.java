/*
 * Carries the string fields of a wallet balance-write reply through getters and setters, with no
 * checks.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

/**
 * 电子钱包写余额返回结果
 *
 */
public class WriteAmtBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * All five fields are strings that stay null until set; WriteAmt is kept as text, so any
     * numeric use needs parsing by the caller.
     */
    private String RespCod;
    private String WriteAmt;
    private String TermTrc;
    private String RtnInfo;
    private String DatTime;

    public String getRespCod() {
        return RespCod;
    }

    public void setRespCod(String respCod) {
        RespCod = respCod;
    }

    public String getWriteAmt() {
        return WriteAmt;
    }

    public void setWriteAmt(String writeAmt) {
        WriteAmt = writeAmt;
    }

    public String getTermTrc() {
        return TermTrc;
    }

    public void setTermTrc(String termTrc) {
        TermTrc = termTrc;
    }

    public String getRtnInfo() {
        return RtnInfo;
    }

    public void setRtnInfo(String rtnInfo) {
        RtnInfo = rtnInfo;
    }

    public String getDatTime() {
        return DatTime;
    }

    public void setDatTime(String datTime) {
        DatTime = datTime;
    }

}
