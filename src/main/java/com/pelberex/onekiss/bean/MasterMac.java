/*
 * Carries a card number and six APDU strings, APDU through APDU5. EndFlag starts as "1" and every
 * other field starts empty.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class MasterMac implements Serializable{

	private static final long serialVersionUID = -5624511078785731326L;
	public String CardNO="";
	public String APDU="";
	public String APDU1="";
	public String APDU2="";
	public String APDU3="";
	public String APDU4="";
	public String APDU5="";
	public String EndFlag="1";
}
