package com.renlelio.prepay.business.model.card;

import com.renlelio.prepay.business.model.BaseOutput;

public class IsSetCardPwdOutputVo extends BaseOutput {
    /**
     * Kept as the raw string from the reply; no boolean conversion happens here.
     */
    private String isSet;

    public String getIsSet() {
        return isSet;
    }

    public void setIsSet(String isSet) {
        this.isSet = isSet;
    }
}
