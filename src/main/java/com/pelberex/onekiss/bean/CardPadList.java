/*
 * Result message that, like CardPadItemList, carries a public CardPadItem list, null until
 * assigned.
 */
package com.pelberex.onekiss.bean;

import java.util.List;

public class CardPadList extends ResultMsg {
	private static final long serialVersionUID = -5624511078785731326L;
	public List<CardPadItem> list; 
}
