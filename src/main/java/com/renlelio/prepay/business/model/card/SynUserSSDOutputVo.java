/*
 * Result of the SSD sync call; adds nothing to the fields of BaseOutput.
 */
package com.renlelio.prepay.business.model.card;

import com.renlelio.prepay.business.model.BaseOutput;

public class SynUserSSDOutputVo extends BaseOutput {
}
