/*
 * Serializable base for response models. info is only read, while result has a setter so local
 * code can store its verdict after parsing.
 */
package com.renlelio.prepay.business.model;

import com.renlelio.prepay.business.model.ctwallet.Info;

import java.io.Serializable;

/**
 * 接口返回的公共部分：服务器的结果信息 info，与本地判定的结果码 result
 */
public class BaseOutput implements Serializable {
    private Info info;
    private String result;

    public Info getInfo() {
        return info;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
