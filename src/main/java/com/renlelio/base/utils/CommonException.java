/*
 * Checked exception carrying an int error code beside its message; codes are offsets from
 * RESULT_BASE, so RESULT_NET_NOT_CONNECTED is 1102 and RESULT_UNKNOWN is 1199.
 */
package com.renlelio.base.utils;

public class CommonException extends Exception {

    /**
     * Constant RESULT_BASE.<br>
     */
    public static final int RESULT_BASE = 1100;

    /**
     * Constant RESULT_INVALID_PARAM.<br>
     */
    public static final int RESULT_INVALID_PARAM = RESULT_BASE + 1;

    /**
     * Constant RESULT_NET_NOT_CONNECTED.<br>
     */
    public static final int RESULT_NET_NOT_CONNECTED = RESULT_BASE + 2;

    /**
     * Constant RESULT_NET_GET_DATA.<br>
     */
    public static final int RESULT_NET_GET_DATA = RESULT_BASE + 3;

    /**
     * Constant RESULT_ALG_NOT_SUPPORT.<br>
     */
    public static final int RESULT_ALG_NOT_SUPPORT = RESULT_BASE + 8;

    /**
     * Constant RESULT_UNKNOWN.<br>
     */
    public static final int RESULT_UNKNOWN = RESULT_BASE + 99;

    /**
     * Field mErrcode.<br>
     */
    private int mErrcode = 0;

    /**
     * Field mErrDec.<br>
     */
    private String mErrDec = null;

    public CommonException(int result, String strExceptionInfo) {
        super(strExceptionInfo);
        this.mErrcode = result;
    }

    /**
     * The message-only form leaves the error code at its default 0, which lies outside the
     * 1100-based range, so a 0 code means none was given.
     */
    public CommonException(String strErrorDec) {
        super(strErrorDec);
    }

    public int getErrcode() {
        return this.mErrcode;
    }

    /**
     * Returns the message passed to super, not the mErrDec field.
     */
    public String getErrDesc() {
        return this.getMessage();
    }

}
