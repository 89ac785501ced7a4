/*
 * A public-field record used as the element type of ServiceRecommsResponse.RESLUT. Its ints
 * default to 0 and its Strings to null.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class ServiceRecomm implements Serializable{
	private static final long serialVersionUID = -5624511078785731326L;
	public int SERVICE_ID;
	public String PACKAGE_NAME;
	public String CARD_AID;
	public int SERVICE_STATE;
	public String APK_URL;
	public String SERVICE_PIC;
	public int SERVICE_TYPE;
	public String ABNORMAL_PROMPT;
	public int IF_OPEN;
}
