/*
 * Groups public string fields and a list of ZiGongAPDUList entries for an APDU exchange; the
 * fields start as empty strings.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 自贡APDU help server 实体类
 **/

public class ZiGongAPDU implements Serializable {
    private static final long serialVersionUID = -5624511078785731326L;
    public String APDU = "";
    public String LastFlag = "";
    /**
     * Starts as an empty mutable list, so callers can add entries without a null check.
     */
    public List<ZiGongAPDUList> APDUList = new ArrayList<ZiGongAPDUList>();
    public String SessionID = "";
    public String AppSerial = "";
    public String Command = "";
    public String SpecialApdu = "";
    public String Serial = "";
    public String SortId = "";
    /**
     * Defaults to "1", unlike every other string field here, which starts empty.
     */
    public String EndFlag = "1";

}
