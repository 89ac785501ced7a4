/*
 * Parcelable purchase line for an e-ticket, holding ticket id, name, discount price, unit price,
 * count and service id so it can be passed between Android components. writeToParcel and the
 * Parcel constructor must handle the fields in the same order. Android uses CREATOR to rebuild
 * instances. Equality and hashing use only the ticket id.
 */
package com.pelberex.onekiss.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class EPayBean implements Parcelable{
	
	

	
	private int SERVICE_ETICKET_ID;  
	
	private String ETICKET_NAME;
	private long DISCOUNT_PRICE;
	private int PRICE;
	private int ETICKET_NUM;
	private int SERVICE_ID;
	
	
	  
 
	/**
	 * Sets all six fields; note that DISCOUNT_PRICE is a long while PRICE is an int.
	 */
	public EPayBean(int sERVICE_ETICKET_ID, String eTICKET_NAME,
			long dISCOUNT_PRICE, int pRICE,int ETICKET_NUM,int SERVICE_ID) {
		super();
		SERVICE_ETICKET_ID = sERVICE_ETICKET_ID;
		ETICKET_NAME = eTICKET_NAME;
		DISCOUNT_PRICE = dISCOUNT_PRICE;
		PRICE = pRICE;
		this.ETICKET_NUM = ETICKET_NUM;
		this.SERVICE_ID = SERVICE_ID;
	}

	public String getETICKET_NAME() {
		return ETICKET_NAME;
	}

	public void setETICKET_NAME(String eTICKET_NAME) {
		ETICKET_NAME = eTICKET_NAME;
	}

	public long getDISCOUNT_PRICE() {
		return DISCOUNT_PRICE;
	}

	public void setDISCOUNT_PRICE(long dISCOUNT_PRICE) {
		DISCOUNT_PRICE = dISCOUNT_PRICE;
	}

	public int getPRICE() {
		return PRICE;
	}

	public void setPRICE(int pRICE) {
		PRICE = pRICE;
	}

	public int getETICKET_NUM() {
		return ETICKET_NUM;
	}

	public void setETICKET_NUM(int eTICKET_NUM) {
		ETICKET_NUM = eTICKET_NUM;
	}

	public int getSERVICE_ID() {
		return SERVICE_ID;
	}

	public void setSERVICE_ID(int sERVICE_ID) {
		SERVICE_ID = sERVICE_ID;
	}

	 
	

	public int getSERVICE_ETICKET_ID() {
		return SERVICE_ETICKET_ID;
	}

	public void setSERVICE_ETICKET_ID(int sERVICE_ETICKET_ID) {
		SERVICE_ETICKET_ID = sERVICE_ETICKET_ID;
	}

	/**
	 * Uses only SERVICE_ETICKET_ID, consistent with equals; for id 7 the result is 31 * 1 + 7 =
	 * 38, whatever the name, price or count.
	 */
	@Override
	public int hashCode() { 
		final int prime = 31;
		int result = 1;
		result = prime * result + SERVICE_ETICKET_ID;
		return result;
	}

	/**
	 * Two beans with the same ticket id are equal even when count or price differ, so a collection
	 * lookup matches an existing entry by id alone. An instance of another class is never equal,
	 * because getClass is compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EPayBean other = (EPayBean) obj;
		if (SERVICE_ETICKET_ID != other.SERVICE_ETICKET_ID)
			return false;
		return true;
	}

	/**
	 * Returns 0 because no field written to the Parcel is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes ticket id, name, count, service id, discount price and price, in that order, which
	 * differs from the constructor's argument order. Any change here must be mirrored in the
	 * Parcel constructor, or the reads will pick up the wrong values.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) { 

		dest.writeInt(SERVICE_ETICKET_ID);
		dest.writeString(ETICKET_NAME);
		dest.writeInt(ETICKET_NUM);
		dest.writeInt(SERVICE_ID);
		dest.writeLong(DISCOUNT_PRICE);
		dest.writeInt(PRICE);
		
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel wrote them, with the long read at the
	 * same position where the long was written.
	 */
	public EPayBean(Parcel in) {  
		SERVICE_ETICKET_ID = in.readInt();
		ETICKET_NAME = in.readString();
		ETICKET_NUM = in.readInt();
		SERVICE_ID = in.readInt();
		DISCOUNT_PRICE = in.readLong();
		PRICE = in.readInt();
    }  
  
    /**
     * Android looks up this public static CREATOR field to rebuild beans from a Parcel and to
     * allocate arrays of them.
     */
    public static final Parcelable.Creator<EPayBean> CREATOR = new Creator<EPayBean>() {  
          
        @Override  
        public EPayBean[] newArray(int size) { 
            return new EPayBean[size];  
        }  
          
        @Override  
        public EPayBean createFromParcel(Parcel source) {  
            return new EPayBean(source);  
        }  
    };  

}
