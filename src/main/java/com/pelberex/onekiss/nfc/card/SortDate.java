/*
 * Orders transaction records by their date text, newest first. The comparison is by character, so
 * dates must share a fixed-width format; a missing date counts as empty and sorts last.
 */
package com.pelberex.onekiss.nfc.card;

import java.util.Comparator;

/**
 * 交易记录按日期排序，最新的在前
 */
public class SortDate implements Comparator<TransactionRecord> {

	@Override
	public int compare(TransactionRecord a, TransactionRecord b) {
		String da = a.getDate() == null ? "" : a.getDate();
		String db = b.getDate() == null ? "" : b.getDate();
		return db.compareTo(da);
	}
}
