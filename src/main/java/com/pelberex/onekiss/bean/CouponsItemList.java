/*
 * Result message whose public RESLUT field lists CouponsBean entries, null until assigned.
 */
package com.pelberex.onekiss.bean;

import java.util.List;

public class CouponsItemList extends ResultMsg {
	private static final long serialVersionUID = -5624511078785731326L;
	public List<CouponsBean> RESLUT; 

}
