/*
 * Each operand is turned into its Double.toString text, the operation is done exactly in
 * BigDecimal, and the result goes back to the nearest double. For example, add(0.1, 0.2) gives
 * 0.3, not 0.30000000000000004. NaN or an infinity fails in the BigDecimal constructor with
 * NumberFormatException.
 */
package com.velrevio.checkbookwiz.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic on doubles: the operands go through their decimal string form.
 * Division by zero gives 0.
 */
public class BigDecimalUtils {
    /**
     * The default scale gives div(1, 3) the value 0.3333333333, rounded half up.
     */
    private static final int DEF_DIV_SCALE = 10;

    public static double add(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double sub(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double mul(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double mul(double v1, int v2) {
        return mul(v1, (double) v2);
    }

    /**
     * Widening a float carries its binary error into the result: 0.1f becomes 0.10000000149011612
     * before the exact product is taken.
     */
    public static double mul(float v1, double v2) {
        return mul((double) v1, v2);
    }

    public static double div(double v1, double v2) {
        return div(v1, v2, DEF_DIV_SCALE);
    }

    public static double div(double v1, double v2, int scale) {
        // Both 0.0 and -0.0 take this branch.
        if (v2 == 0) {
            return 0;
        }
        return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
