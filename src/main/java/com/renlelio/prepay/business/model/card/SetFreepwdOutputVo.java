/*
 * Reply to setting the password-free option, with the same open flag and two amount strings as
 * SearchFreepwdOutputVo, so both replies can be read the same way.
 */
package com.renlelio.prepay.business.model.card;

import com.renlelio.prepay.business.model.BaseOutput;

public class SetFreepwdOutputVo extends BaseOutput {
    private String systemMoney;
    private String userMoney;
    private String isOpen;

    public String getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public String getSystemMoney() {
        return systemMoney;
    }

    public void setSystemMoney(String systemMoney) {
        this.systemMoney = systemMoney;
    }

    public String getUserMoney() {
        return userMoney;
    }

    public void setUserMoney(String userMoney) {
        this.userMoney = userMoney;
    }
}
