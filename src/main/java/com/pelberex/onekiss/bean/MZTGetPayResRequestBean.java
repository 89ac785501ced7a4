/*
 * Nested query bean: ThirdFlag starts as "1" and cardID starts empty.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class MZTGetPayResRequestBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 是否转增值服务标志 */ 
	public String ThirdFlag = "1";
	/** 虚拟卡号 */
	public String cardID = "";

}
