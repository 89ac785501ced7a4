/*
 * Holds the auth code reply: GetAuthCodeOperator lets Gson fill authCode, times and validdate from
 * JSON keys of the same names, and any key absent from the reply leaves its field null.
 */
package com.renlelio.prepay.business.model.card;

import com.renlelio.prepay.business.model.BaseOutput;

public class GetAuthCodeOutputVo extends BaseOutput {
    private String authCode;
    private String times;
    private String validdate;

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getValiddate() {
        return validdate;
    }

    public void setValiddate(String validdate) {
        this.validdate = validdate;
    }
}
