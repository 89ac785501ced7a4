/*
 * Serializable bean holding the card data, session and order fields sent in the first step of a
 * Yibin load, all as strings.
 */
package com.pelberex.onekiss.city.yibin;

import java.io.Serializable;

/**
 * 宜宾圈存第一步请求
 */
public class YBTransferRequest implements Serializable {
	/**
	 * Every field starts as an empty string, so a field left unset is never null.
	 */
	public String CardId = "";
	public String Balance = "";
	public String OnlineTradeSeq = "";
	public String KeysVersion = "";
	public String AlgIdentify = "";
	public String ICC = "";
	public String MAC1 = "";
	public String RqstStep = "";
	public String UserID = "";
	public String Account = "";
	public String Token = "";
	public String SerialNum = "";
	public String OrderID = "";
	public String ATS = "";
	public String ReloadAmt = "";
	public String CardType = "";
	public String CityCode = "";
	public String CardIssue = "";
	public String ReloadDataFile = "";
	public String LastTradRecord = "";
}
