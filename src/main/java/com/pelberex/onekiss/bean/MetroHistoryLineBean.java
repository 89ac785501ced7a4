/*
 * Stores a start and end station pair as a row of the ORMLite table metro_history_line, with plain
 * getters and setters. Equality and hashing use all four fields, the id and name at both ends. So
 * a hash-based collection treats two records as duplicates only when every string matches, and
 * null counts as equal to null.
 */
package com.pelberex.onekiss.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * None of the four fields is marked as an id, so this mapping declares no id column for the table.
 */
@DatabaseTable(tableName = "metro_history_line")
public class MetroHistoryLineBean implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField
	private String START_STATION_ID;
	@DatabaseField
	private String START_STATION_NAME;
	@DatabaseField
	private String END_STATION_ID;
	@DatabaseField
	private String END_STATION_NAME;

	public String getSTART_STATION_ID() {
		return START_STATION_ID;
	}

	public void setSTART_STATION_ID(String sTART_STATION_ID) {
		START_STATION_ID = sTART_STATION_ID;
	}

	public String getSTART_STATION_NAME() {
		return START_STATION_NAME;
	}

	public void setSTART_STATION_NAME(String sTART_STATION_NAME) {
		START_STATION_NAME = sTART_STATION_NAME;
	}

	public String getEND_STATION_ID() {
		return END_STATION_ID;
	}

	public void setEND_STATION_ID(String eND_STATION_ID) {
		END_STATION_ID = eND_STATION_ID;
	}

	public String getEND_STATION_NAME() {
		return END_STATION_NAME;
	}

	public void setEND_STATION_NAME(String eND_STATION_NAME) {
		END_STATION_NAME = eND_STATION_NAME;
	}

	/**
	 * Folds the fields in this order: end id, end name, start id, start name. Each step computes
	 * result = 31 * result + h, and a null field gives h = 0. With all four fields null, the
	 * result is 31^4 = 923521.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((END_STATION_ID == null) ? 0 : END_STATION_ID.hashCode());
		result = prime
				* result
				+ ((END_STATION_NAME == null) ? 0 : END_STATION_NAME.hashCode());
		result = prime
				* result
				+ ((START_STATION_ID == null) ? 0 : START_STATION_ID.hashCode());
		result = prime
				* result
				+ ((START_STATION_NAME == null) ? 0 : START_STATION_NAME
						.hashCode());
		return result;
	}

	/**
	 * Requires the exact same runtime class, so a subclass instance never equals a base instance.
	 * It then compares each field null-safely and returns false at the first mismatch.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MetroHistoryLineBean other = (MetroHistoryLineBean) obj;
		if (END_STATION_ID == null) {
			if (other.END_STATION_ID != null)
				return false;
		} else if (!END_STATION_ID.equals(other.END_STATION_ID))
			return false;
		if (END_STATION_NAME == null) {
			if (other.END_STATION_NAME != null)
				return false;
		} else if (!END_STATION_NAME.equals(other.END_STATION_NAME))
			return false;
		if (START_STATION_ID == null) {
			if (other.START_STATION_ID != null)
				return false;
		} else if (!START_STATION_ID.equals(other.START_STATION_ID))
			return false;
		if (START_STATION_NAME == null) {
			if (other.START_STATION_NAME != null)
				return false;
		} else if (!START_STATION_NAME.equals(other.START_STATION_NAME))
			return false;
		return true;
	}
}
