package com.galsatix.smartpark.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Arithmetic helpers. */
public class MathematicsUtils {

    /** a / b rounded half-up to scale decimals, e.g. (8, 10, 2) -> 0.8; 0 when b is 0. */
    public static double integerDivision(int a, int b, int scale) {
        if (b == 0) {
            return 0;
        }
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
