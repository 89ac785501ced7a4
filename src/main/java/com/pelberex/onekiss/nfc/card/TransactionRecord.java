/*
 * Plain holder carried in RecordMessage's log and ordered by SortDate on its date text. Every
 * field is a string, so amounts arrive already formatted and no arithmetic is done here.
 */
package com.pelberex.onekiss.nfc.card;

import java.io.Serializable;

/**
 * 一条卡片交易记录：日期、类型（+ 充值 / - 消费）、金额、余额
 */
public class TransactionRecord implements Serializable {
	private String date;
	private String type;
	private String money;
	private String over;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getOver() {
		return over;
	}

	public void setOver(String over) {
		this.over = over;
	}
}
