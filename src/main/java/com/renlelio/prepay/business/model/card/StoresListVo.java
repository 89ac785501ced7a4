package com.renlelio.prepay.business.model.card;

import java.io.Serializable;

/**
 * 商户网点
 */
public class StoresListVo implements Serializable {
}
