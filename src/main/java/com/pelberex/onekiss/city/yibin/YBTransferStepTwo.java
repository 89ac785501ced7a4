/*
 * Serializable bean reporting the card write result in the second step of a Yibin load; its fields
 * default to empty strings.
 */
package com.pelberex.onekiss.city.yibin;

import java.io.Serializable;

/**
 * 宜宾圈存第二步：写卡结果
 */
public class YBTransferStepTwo implements Serializable {
	public String RqstStep = "";
	public String OrderID = "";
	public String CardId = "";
	public String ReloadResult = "";
	public String TAC = "";
	public String CenterSerialNum = "";
	public String SerialNum = "";
}
