/*
 * Maps a give-ticket upload result to the ORMLite table tb_give_ticket_result, one row per
 * instance, with the id column generated on insert. Callers either use the no-argument constructor
 * and setters or the eight-argument constructor. Either way, aid, service_type, cardNo and
 * service_id are filled only through their setters. toString renders the constructor-set fields as
 * a single line.
 */
package com.pelberex.onekiss.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 上传赠票结果实体类
 *
 */

@DatabaseTable(tableName = "tb_give_ticket_result")
public class UploadGiveTicketResult implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * Left at 0 before the first create, after which ORMLite writes the generated key back into
     * it.
     */
    @DatabaseField(generatedId = true)
    private int id = 0;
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
    @DatabaseField(columnName = "payment")
    private String payment = "";
    @DatabaseField(columnName = "recvAcc")
    private String recvAcc = "";
    @DatabaseField(columnName = "aid")
    private String aid = "";
    /**
     * Primitive, so it defaults to 0 rather than to an empty string like the neighbouring columns.
     */
    @DatabaseField(columnName = "service_type")
    private int service_type;
    @DatabaseField(columnName = "cardNo")
    private String cardNo = "";
    /**
     * Unlike the other string columns, this one has no initializer, so it is null until set.
     */
    @DatabaseField(columnName = "service_id")
    private String service_id;

    /**
     * ORMLite builds objects through this no-argument constructor when it reads rows from the
     * table.
     */
    public UploadGiveTicketResult() {
        super();
    }

    /**
     * Copies seven of its string arguments into fields; id, aid, service_type, cardNo and
     * service_id keep their defaults.
     */
    public UploadGiveTicketResult(String userID, String account, String token,
                                  String centerSeq, String orderId, String orderState, String payment,
                                  String recvAcc) {
        super();
        this.userID = userID;
        this.account = account;
        this.token = token;
        this.centerSeq = centerSeq;
        this.orderId = orderId;
        this.payment = payment;
        this.recvAcc = recvAcc;
    }

    public String getRecvAcc() {
        return recvAcc;
    }

    public void setRecvAcc(String recvAcc) {
        this.recvAcc = recvAcc;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    /**
     * Static accessor for the serialization constant; it reads no instance state and no column.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    @Override
    public String toString() {
        // Lists the seven fields the full constructor sets, after a fixed label; id, aid,
        // service_type, cardNo and service_id are not included.
        return "赠票-----> " +
                "userID=" + userID +
                ", account=" + account +
                ", token=" + token +
                ", centerSeq=" + centerSeq +
                ", orderId=" + orderId +
                ", payment=" + payment +
                ", recvAcc=" + recvAcc;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public int getService_type() {
        return service_type;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }
}
