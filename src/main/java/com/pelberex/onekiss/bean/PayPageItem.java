/*
 * Declares no fields; its serialVersionUID is its only member and fixes its serialized form.
 */
package com.pelberex.onekiss.bean;

import java.io.Serializable;

public class PayPageItem implements Serializable {

	private static final long serialVersionUID = -3004287905162344910L;

}
