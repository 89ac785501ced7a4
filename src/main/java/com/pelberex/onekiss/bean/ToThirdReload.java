/*
 * Carries five public string fields for a third-party reload request; each starts as an empty
 * string rather than null.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

/**
 * 请求第三方充值
 **/

public class ToThirdReload implements Serializable {
    private static final long serialVersionUID = 1L;
    public String ThirdFlag = "";
    public String Vcard = "";
    public String Balance = "";
    public String Ph_card_no = "";
    public String card_type = "";
}
