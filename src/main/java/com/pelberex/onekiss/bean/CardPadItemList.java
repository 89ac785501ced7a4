/*
 * Result message carrying a public list of CardPadItem entries, which stays null until assigned.
 */
package com.pelberex.onekiss.bean;

import java.util.List;

public class CardPadItemList extends ResultMsg {
	
	private static final long serialVersionUID = -5624511078785731326L;
	 
	public List<CardPadItem> list; 
}
