/*
 * Extends ResultMsg with one public flag, RESLUT, which is false until something assigns it.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class VerificationCodeResponse extends ResultMsg implements Serializable {
    private static final long serialVersionUID = -5624511078785731326L;
    public boolean RESLUT; // 是否已获取验证码 true已获取 false未获取

}
