/*
 * Holds one e-ticket entry as plain fields with getters and setters, and keeps two separate
 * notions of sameness. Sorting compares only the boxed PRICE, so higher prices come first. equals
 * and hashCode look only at ETICKET_NAME. Every field is non-transient, so all of them travel when
 * an instance is serialized.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class TicketItem implements Serializable, Comparable<TicketItem> {

    private int USE_TYPE;
    private String ETICKET_NAME;
    private int BUY_RETREAT;
    private String SERVICE_LOGO;
    private String START_TIME;
    private int OVERDUE_RETREAT;
    private String END_TIME;
    private int OPEN_TYPE;
    private String CARD_AID;
    /**
     * Boxed so compareTo can call Integer.compareTo on it; it stays null until setPRICE is called,
     * unlike the int fields, which start at 0.
     */
    private Integer PRICE;
    private int ETICKET_TYPE;
    private int SERVICE_ID;
    private int SHOW_TYPE;
    private int DISCOUNT_PRICE;
    private int ETICKET_NUM;
    private static final long serialVersionUID = 1L;

    public String getCARD_AID() {
        return CARD_AID;
    }

    public void setCARD_AID(String cARD_AID) {
        CARD_AID = cARD_AID;
    }

    public int getETICKET_TYPE() {
        return ETICKET_TYPE;
    }

    public void setETICKET_TYPE(int eTICKET_TYPE) {
        ETICKET_TYPE = eTICKET_TYPE;
    }

    public Integer getPRICE() {
        return PRICE;
    }

    public void setPRICE(Integer pRICE) {
        PRICE = pRICE;
    }

    public int getBUY_RETREAT() {
        return BUY_RETREAT;
    }

    public void setBUY_RETREAT(int bUY_RETREAT) {
        BUY_RETREAT = bUY_RETREAT;
    }

    public String getETICKET_NAME() {
        return ETICKET_NAME;
    }

    public void setETICKET_NAME(String eTICKET_NAME) {
        ETICKET_NAME = eTICKET_NAME;
    }

    public int getUSE_TYPE() {
        return USE_TYPE;
    }

    public void setUSE_TYPE(int uSE_TYPE) {
        USE_TYPE = uSE_TYPE;
    }

    public String getEND_TIME() {
        return END_TIME;
    }

    public void setEND_TIME(String eND_TIME) {
        END_TIME = eND_TIME;
    }

    public String getSTART_TIME() {
        return START_TIME;
    }

    public void setSTART_TIME(String sTART_TIME) {
        START_TIME = sTART_TIME;
    }

    public int getOVERDUE_RETREAT() {
        return OVERDUE_RETREAT;
    }

    public void setOVERDUE_RETREAT(int oVERDUE_RETREAT) {
        OVERDUE_RETREAT = oVERDUE_RETREAT;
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

    public int getSHOW_TYPE() {
        return SHOW_TYPE;
    }

    public void setSHOW_TYPE(int sHOW_TYPE) {
        SHOW_TYPE = sHOW_TYPE;
    }

    public int getDISCOUNT_PRICE() {
        return DISCOUNT_PRICE;
    }

    public void setDISCOUNT_PRICE(int dISCOUNT_PRICE) {
        DISCOUNT_PRICE = dISCOUNT_PRICE;
    }

    public int getETICKET_NUM() {
        return ETICKET_NUM;
    }

    public void setETICKET_NUM(int eTICKET_NUM) {
        ETICKET_NUM = eTICKET_NUM;
    }

    // 实现compareTo
    public int compareTo(TicketItem another) {
        // Sorts from high to low price by comparing the other item's price against this one's:
        // with this at 30 and another at 50, 50.compareTo(30) is positive, so this item goes
        // after. Both prices must be non-null, since a null on either side makes the call throw
        // NullPointerException. Two items with equal prices compare as 0 even when their names
        // differ, so this order and equals do not agree.
        return another.getPRICE().compareTo(this.PRICE);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the name feeds the hash, matching equals: a null name gives 31 * 1 + 0 = 31,
        // otherwise 31 plus the name's own hash.
        result = prime * result
                + ((ETICKET_NAME == null) ? 0 : ETICKET_NAME.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals a TicketItem, even
        // with the same name.
        if (getClass() != obj.getClass())
            return false;
        TicketItem other = (TicketItem) obj;
        // Two items are equal when both names are null or the names are equal strings; price and
        // every other field are ignored.
        if (ETICKET_NAME == null) {
            if (other.ETICKET_NAME != null)
                return false;
        } else if (!ETICKET_NAME.equals(other.ETICKET_NAME))
            return false;
        return true;
    }
}
