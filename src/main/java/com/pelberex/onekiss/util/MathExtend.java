/*
 * Divides using the decimal string forms of the doubles and rounds half up. For example, divide(1,
 * 3, 2) gives 0.33, and v2 of 0 throws ArithmeticException.
 */
package com.pelberex.onekiss.util;

import java.math.BigDecimal;

/**
 * 精确运算
 */
public class MathExtend {

	/**
	 * v1 / v2，保留 scale 位小数，四舍五入
	 */
	public static double divide(double v1, double v2, int scale) {
		return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), scale,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
