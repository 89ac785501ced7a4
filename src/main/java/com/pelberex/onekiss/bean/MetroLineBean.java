/*
 * Maps a metro line's id and name to the ORMLite table metro_line, and holds the line's stations
 * in a plain list field.
 */
package com.pelberex.onekiss.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "metro_line")
public class MetroLineBean implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField
	private String LINE_ID;
	@DatabaseField
	private String LINE_NAME;

	/**
	 * Has no DatabaseField annotation, so this mapping does not store the station list in the
	 * metro_line table.
	 */
	private List<MetroStationBean> STATION;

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
	public List<MetroStationBean> getSTATION() {
		return STATION;
	}

	public void setSTATION(List<MetroStationBean> sTATION) {
		STATION = sTATION;
	}

	/**
	 * Calls the list's own toString, which prints every station in it.
	 */
	@Override
	public String toString() {
		return "MetroLineBean [LINE_ID=" + LINE_ID + ", LINE_NAME="
				+ LINE_NAME + ", STATION=" + STATION + "]";
	}
}
