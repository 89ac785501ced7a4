package com.renlelio.prepay.business.model.card;

import com.renlelio.prepay.business.model.BaseOutput;

/**
 * 保存任务接口返回
 */
public class SaveTaskOutputVo extends BaseOutput {
}
