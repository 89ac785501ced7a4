/*
 * Adds a RESLUT list of ServiceRecomm to the inherited CODE and MSG. The list starts null.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;
import java.util.List;

public class ServiceRecommsResponse extends ResultMsg implements Serializable{
	private static final long serialVersionUID = -5624511078785731326L;
	public List<ServiceRecomm> RESLUT;
}
