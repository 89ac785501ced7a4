/*
 * Maps one metro station, with its line and its freight-station line, to the ORMLite table
 * metro_station. Equality and hashing rest only on STATION_BASE_ID and STATION_BASE_NAME. So the
 * same base station listed under two lines counts as one entry in sets and maps, and only the
 * first of the two is kept.
 */
package com.pelberex.onekiss.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "metro_station")
public class MetroStationBean implements Serializable {

	private static final long serialVersionUID = 1L;
	@DatabaseField
	private String STATION_BASE_ID;
	@DatabaseField
	private String STATION_BASE_NAME;
	@DatabaseField
	private String LINE_ID;
	@DatabaseField
	private String LINE_NAME;
	
	@DatabaseField
	private String FREIGHT_STATION_LINE_ID;
	@DatabaseField
	private String FREIGHT_STATION_LINE_NAME;

	/**
	 * Has no DatabaseField annotation, so this value exists only in memory and is not written to
	 * the table.
	 */
	private String sortLetters; // 显示数据拼音的首字母

	public String getSTATION_BASE_ID() {
		return STATION_BASE_ID;
	}

	public void setSTATION_BASE_ID(String sTATION_BASE_ID) {
		STATION_BASE_ID = sTATION_BASE_ID;
	}

	public String getSTATION_BASE_NAME() {
		return STATION_BASE_NAME;
	}

	public void setSTATION_BASE_NAME(String sTATION_BASE_NAME) {
		STATION_BASE_NAME = sTATION_BASE_NAME;
	}

	public String getLINE_ID() {
		return LINE_ID;
	}

	public void setLINE_ID(String lINE_ID) {
		LINE_ID = lINE_ID;
	}

	public String getLINE_NAME() {
		return LINE_NAME;
	}

	public void setLINE_NAME(String lINE_NAME) {
		LINE_NAME = lINE_NAME;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
	public String getFREIGHT_STATION_LINE_ID() {
		return FREIGHT_STATION_LINE_ID;
	}

	public void setFREIGHT_STATION_LINE_ID(String fREIGHT_STATION_LINE_ID) {
		FREIGHT_STATION_LINE_ID = fREIGHT_STATION_LINE_ID;
	}

	public String getFREIGHT_STATION_LINE_NAME() {
		return FREIGHT_STATION_LINE_NAME;
	}

	public void setFREIGHT_STATION_LINE_NAME(String fREIGHT_STATION_LINE_NAME) {
		FREIGHT_STATION_LINE_NAME = fREIGHT_STATION_LINE_NAME;
	}

	/**
	 * Combines only the two base fields, so changing a line field or sortLetters never changes the
	 * hash. For id "A" (hash 65) and a null name: 31*1+65 = 96, then 96*31+0 = 2976.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((STATION_BASE_ID == null) ? 0 : STATION_BASE_ID.hashCode());
		result = prime
				* result
				+ ((STATION_BASE_NAME == null) ? 0 : STATION_BASE_NAME
						.hashCode());
		return result;
	}

	/**
	 * Matches hashCode by comparing only the two base fields null-safely. The exact-class check
	 * means a MetroStationExtendBean never equals a MetroStationBean holding the same values.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MetroStationBean other = (MetroStationBean) obj;
		if (STATION_BASE_ID == null) {
			if (other.STATION_BASE_ID != null)
				return false;
		} else if (!STATION_BASE_ID.equals(other.STATION_BASE_ID))
			return false;
		if (STATION_BASE_NAME == null) {
			if (other.STATION_BASE_NAME != null)
				return false;
		} else if (!STATION_BASE_NAME.equals(other.STATION_BASE_NAME))
			return false;
		return true;
	}

	/**
	 * Prints every field including sortLetters, unlike equals, so two equal stations can print
	 * differently.
	 */
	@Override
	public String toString() {
		return "MetroStationBean [STATION_BASE_ID=" + STATION_BASE_ID
				+ ", STATION_BASE_NAME=" + STATION_BASE_NAME + ", LINE_ID="
				+ LINE_ID + ", LINE_NAME=" + LINE_NAME
				+ ", FREIGHT_STATION_LINE_ID=" + FREIGHT_STATION_LINE_ID
				+ ", FREIGHT_STATION_LINE_NAME=" + FREIGHT_STATION_LINE_NAME
				+ ", sortLetters=" + sortLetters + "]";
	}

}
