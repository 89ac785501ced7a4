/*
 * Holds, as an ORMLite row, a recharge result report that could not reach the server, with what is
 * needed to send it again: login details, order keys, order state and card values. Every string
 * starts empty, so a row holds null only if a setter is given null. CityCardRecharge.payCompletion
 * creates and stores one of these when a network error occurs.
 */
package com.pelberex.onekiss.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 未上传成功的购买（写卡）结果，之后重新上报
 */
@DatabaseTable(tableName = "tb_buy_result")
public class UploadBuyResult implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Zero means the id is not yet assigned; the database sets it on insert.
     */
    @DatabaseField(generatedId = true)
    private int id = 0;
    /**
     * Column names are given explicitly, so renaming a field does not change the stored column.
     */
    @DatabaseField(columnName = "userID")
    private String userID = "";
    @DatabaseField(columnName = "account")
    private String account = "";
    @DatabaseField(columnName = "token")
    private String token = "";
    @DatabaseField(columnName = "centerSeq")
    private String centerSeq = "";
    @DatabaseField(columnName = "orderId")
    private String orderId = "";
    /**
     * CityCardRecharge stores 0 here for success and 1 for failure.
     */
    @DatabaseField(columnName = "orderState")
    private String orderState = "";
    @DatabaseField(columnName = "tradeno")
    private String tradeno = "";
    @DatabaseField(columnName = "creditCardNumber")
    private String creditCardNumber = "";
    /**
     * CityCardRecharge stores the card transaction serial plus one here, as a decimal string.
     */
    @DatabaseField(columnName = "sstimes")
    private String sstimes = "";
    @DatabaseField(columnName = "taccode")
    private String taccode = "";

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCenterSeq() {
        return centerSeq;
    }

    public void setCenterSeq(String centerSeq) {
        this.centerSeq = centerSeq;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getTradeno() {
        return tradeno;
    }

    public void setTradeno(String tradeno) {
        this.tradeno = tradeno;
    }

    public String getCreditCardNumber() {
        return creditCardNumber;
    }

    public void setCreditCardNumber(String creditCardNumber) {
        this.creditCardNumber = creditCardNumber;
    }

    public String getSstimes() {
        return sstimes;
    }

    public void setSstimes(String sstimes) {
        this.sstimes = sstimes;
    }

    public String getTaccode() {
        return taccode;
    }

    public void setTaccode(String taccode) {
        this.taccode = taccode;
    }

}
