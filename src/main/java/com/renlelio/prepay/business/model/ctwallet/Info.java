/*
 * Result details of an operation: a result code and description, plus an operation status,
 * transaction data, result data, an int result and its description. It implements Serializable,
 * and every field is a String or an int, so Java serialization can write instances whole.
 */
package com.renlelio.prepay.business.model.ctwallet;

import java.io.Serializable;

public class Info implements Serializable {
    /**
     * 返回结果编码
     */
    private String result_code;
    /**
     * Readable text that goes with result_code.
     */
    private String result_desc;

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public String getResult_desc() {
        return result_desc;
    }

    public void setResult_desc(String result_desc) {
        this.result_desc = result_desc;
    }

    public String getmOprResultStatus() {
        return mOprResultStatus;
    }

    public void setmOprResultStatus(String m_OprResultStatus) {
        this.mOprResultStatus = m_OprResultStatus;
    }

    public String getmOprTransactionWData() {
        return mOprTransactionWData;
    }

    public void setmOprTransactionWData(String m_OprTransactionWData) {
        this.mOprTransactionWData = m_OprTransactionWData;
    }

    public String getOprResultData() {
        return mOprResultData;
    }

    public void setOprResultData(String m_OprResultData) {
        this.mOprResultData = m_OprResultData;
    }

    public int getOprResult() {
        return iOprResult;
    }

    public void setOprResult(int i_OprResult) {
        this.iOprResult = i_OprResult;
    }

    public String getOprResultDes() {
        return mOprResultDes;
    }

    public void setOprResultDes(String m_OprResultDes) {
        this.mOprResultDes = m_OprResultDes;
    }

    /**
     * Fields sit below the accessors; accessor names drop the m or i prefix, except
     * getmOprResultStatus and getmOprTransactionWData, which keep it.
     */
    private String mOprResultStatus;
    private String mOprTransactionWData;
    private String mOprResultData;
    /**
     * Primitive int, so getOprResult returns 0 when it was never set.
     */
    private int iOprResult;
    private String mOprResultDes;

}
