/*
 * Wraps one APDU string, empty by default, and serves as the element type of ZiGongAPDU.APDUList.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

/**
 * 自贡APDU help server实体类
 **/

public class ZiGongAPDUList implements Serializable {
    private static final long serialVersionUID = -5624511078785731326L;
    public String APDU = "";
}
