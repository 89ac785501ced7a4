package com.renlelio.prepay.business.model.card;

import com.renlelio.prepay.business.model.BaseOutput;

/**
 * 登录接口返回
 */
public class LoginOutputVo extends BaseOutput {
}
