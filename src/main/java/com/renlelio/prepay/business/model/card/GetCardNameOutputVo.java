/*
 * Holds the card type name that GetCardNameOperator parses from the queryCtypeName reply; a
 * missing key leaves it null.
 */
package com.renlelio.prepay.business.model.card;

import com.renlelio.prepay.business.model.BaseOutput;

public class GetCardNameOutputVo extends BaseOutput {
    private String ctypeName;

    public String getCtypeName() {
        return ctypeName;
    }

    public void setCtypeName(String ctypeName) {
        this.ctypeName = ctypeName;
    }
}
