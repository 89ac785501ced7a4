/*
 * Adds the ssdAid string to the shared output fields; it stays null until set.
 */
package com.renlelio.prepay.business.model.card;

import com.renlelio.prepay.business.model.BaseOutput;

public class SearchSsdOutputVo extends BaseOutput {
    private String ssdAid;

    public String getSsdAid() {
        return ssdAid;
    }

    public void setSsdAid(String ssdAid) {
        this.ssdAid = ssdAid;
    }
}
