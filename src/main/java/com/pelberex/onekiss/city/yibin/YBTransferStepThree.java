/*
 * Serializable bean for the third step of a Yibin load; every field defaults to an empty string.
 */
package com.pelberex.onekiss.city.yibin;

import java.io.Serializable;

/**
 * 宜宾圈存第三步：更新19文件
 */
public class YBTransferStepThree implements Serializable {
	public String RqstStep = "";
	public String CardRandom = "";
	public String CardId = "";
	public String File19Data = "";
	public String CenterSerialNum = "";
	public String SerialNum = "";
}
