/*
 * Holds the string fields of a decrypted ETC key-transfer reply, each set and read through plain
 * accessors with no checks.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

/**
 * ETC密钥传输解密返回的实体类
 *
 */
public class WriteETCCardBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The six string fields are all null until assigned; RespCod, TermTrc, RtnInfo and DatTime
     * share names and types with WriteAmtBean, but the two classes are unrelated types.
     */
    private String RespCod;
    private String TermTrc;
    private String AginType;
    private String RtnInfo;
    private String StrCos;
    private String DatTime;

    public String getRespCod() {
        return RespCod;
    }

    public void setRespCod(String respCod) {
        RespCod = respCod;
    }

    public String getTermTrc() {
        return TermTrc;
    }

    public void setTermTrc(String termTrc) {
        TermTrc = termTrc;
    }

    public String getAginType() {
        return AginType;
    }

    public void setAginType(String aginType) {
        AginType = aginType;
    }

    public String getRtnInfo() {
        return RtnInfo;
    }

    public void setRtnInfo(String rtnInfo) {
        RtnInfo = rtnInfo;
    }

    public String getStrCos() {
        return StrCos;
    }

    public void setStrCos(String strCos) {
        StrCos = strCos;
    }

    public String getDatTime() {
        return DatTime;
    }

    public void setDatTime(String datTime) {
        DatTime = datTime;
    }

}
