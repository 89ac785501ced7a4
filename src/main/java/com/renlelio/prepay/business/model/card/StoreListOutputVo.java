/*
 * Wraps a list of StoresListVo branch entries; the list is null until set, so check it before
 * iterating.
 */
package com.renlelio.prepay.business.model.card;

import com.renlelio.prepay.business.model.BaseOutput;

import java.util.List;

public class StoreListOutputVo extends BaseOutput {
    private List<StoresListVo> merBranchList;

    public List<StoresListVo> getMerBranchList() {
        return merBranchList;
    }

    public void setMerBranchList(List<StoresListVo> merBranchList) {
        this.merBranchList = merBranchList;
    }
}
