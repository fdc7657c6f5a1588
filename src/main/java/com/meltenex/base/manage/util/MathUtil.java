package com.meltenex.base.manage.util;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic for money. Values that are not finite (NaN from a missing JSON field) are
 * passed through with plain double arithmetic.
 */
public class MathUtil {

    public static double add(double v1, double v2) {
        if (!finite(v1, v2)) {
            return v1 + v2;
        }
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double sub(double v1, double v2) {
        if (!finite(v1, v2)) {
            return v1 - v2;
        }
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    /**
     * Rounds half up to scale decimals.
     */
    public static double round(double v, int scale) {
        if (!finite(v, 0)) {
            return v;
        }
        return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Text with exactly scale decimals, rounded half up: persist(730, 2) gives "730.00".
     */
    public static String persist(double v, int scale) {
        if (!finite(v, 0)) {
            return String.valueOf(v);
        }
        return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    public static String persistFloat(float v, int scale) {
        if (Float.isNaN(v) || Float.isInfinite(v)) {
            return String.valueOf(v);
        }
        return new BigDecimal(Float.toString(v)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private static boolean finite(double v1, double v2) {
        return !Double.isNaN(v1) && !Double.isInfinite(v1) && !Double.isNaN(v2) && !Double.isInfinite(v2);
    }
}
