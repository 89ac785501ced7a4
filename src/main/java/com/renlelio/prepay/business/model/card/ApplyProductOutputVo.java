/*
 * Product application result; Gson fills only the fields it inherits from BaseOutput.
 */
package com.renlelio.prepay.business.model.card;

import com.renlelio.prepay.business.model.BaseOutput;

public class ApplyProductOutputVo extends BaseOutput {
}
