/*
 * Result message holding one City in the public field RESLUT, null until assigned.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

/**
 * 城市相关信息
 *
 */
public class CityInfoResponse extends ResultMsg implements Serializable {
	private static final long serialVersionUID = -5624511078785731326L;

	public City RESLUT;
}
