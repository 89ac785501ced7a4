/*
 * Result of the SSD instance check; Gson fills only the fields inherited from BaseOutput.
 */
package com.renlelio.prepay.business.model.card;

import com.renlelio.prepay.business.model.BaseOutput;

public class CheckUserSSDOutputVo extends BaseOutput {
}
