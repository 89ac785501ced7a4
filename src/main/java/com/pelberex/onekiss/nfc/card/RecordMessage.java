/*
 * Holds the result of one card read: serial number, balance and the list of transaction records,
 * all as text. It is Serializable, so it can be put into an Intent or Bundle.
 */
package com.pelberex.onekiss.nfc.card;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 读卡结果：卡号、余额与交易记录
 */
public class RecordMessage implements Serializable {
	private String serl;
	private String balance;
	private ArrayList<TransactionRecord> log;

	public String getSerl() {
		return serl;
	}

	public void setSerl(String serl) {
		this.serl = serl;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public ArrayList<TransactionRecord> getLog() {
		return log;
	}

	public void setLog(ArrayList<TransactionRecord> log) {
		this.log = log;
	}
}
