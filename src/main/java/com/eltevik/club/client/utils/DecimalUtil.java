/*
 * Divides with BigDecimals built from decimal strings and rounds half up to two places, so 2/3
 * gives 0.67; a zero divisor throws ArithmeticException.
 */
package com.eltevik.club.client.utils;

import java.math.BigDecimal;

/**
 * 精确的除法运算，保留两位小数
 */
public class DecimalUtil {

    public static double div(double v1, double v2) {
        return new BigDecimal(Double.toString(v1))
                .divide(new BigDecimal(Double.toString(v2)), 2, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
    }
}
