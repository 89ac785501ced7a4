/*
 * Turns a station into a list row. A null station produces a split header row that carries only
 * firstLetter. Otherwise the station's line and base fields are copied into an item row.
 */
package com.pelberex.onekiss.bean;

public class MetroStationExtendBean extends MetroStationBean {
	
	private String firstLetter;
	public final static int type_item= 1;
	public final static int type_split= 2;
	private int type;
	
	public MetroStationExtendBean(MetroStationBean msb, String firstLeter){
		if(msb == null){
			this.firstLetter = firstLeter;
			this.type = type_split;
		}else{
			// The freight-line fields and sortLetters are not copied, and firstLetter stays null
			// for item rows, even when a letter is passed in.
			this.setLINE_ID(msb.getLINE_ID());
			this.setLINE_NAME(msb.getLINE_NAME());
			this.setSTATION_BASE_ID(msb.getSTATION_BASE_ID());
			this.setSTATION_BASE_NAME(msb.getSTATION_BASE_NAME());
			this.type = type_item;
		}
	}
	
	public String getFirstLetter() {
		return firstLetter;
	}
	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
