/*
 * Adds one string field, the available amount, to the shared output fields; the amount stays text,
 * so callers parse it before doing arithmetic.
 */
package com.renlelio.prepay.business.model.card;

import com.renlelio.prepay.business.model.BaseOutput;

/**
 * 查询卡片余额返回数据！
 */
public class CardBalanceOutputVo extends BaseOutput {
    private String amountAvail;

    public String getAmountAvail() {
        return amountAvail;
    }

    public void setAmountAvail(String amountAvail) {
        this.amountAvail = amountAvail;
    }
}
