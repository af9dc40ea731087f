package com.galsatix.smartpark.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** String helpers of the app. */
public class StringUtils {

    /** Null-safe equality. */
    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Compares dotted versions part by part as numbers, left to right, a missing part counting 0:
     * "1.10.0" is newer than "1.9.0". A part that is not a number throws NumberFormatException.
     */
    public static int compareVersion(String a, String b) {
        String[] aParts = a.split("\\.");
        String[] bParts = b.split("\\.");
        int compare = 0;
        for (int k = 0; compare == 0 && k < Math.max(aParts.length, bParts.length); k++) {
            compare = Integer.compare(k < aParts.length ? Integer.parseInt(aParts[k]) : 0,
                    k < bParts.length ? Integer.parseInt(bParts[k]) : 0);
        }
        return compare;
    }

    /** Fen to a yuan price text without trailing zeros, e.g. "250" -> "2.5元". */
    public static String convertPenny(String penny) {
        return toYuan(penny).stripTrailingZeros().toPlainString() + "元";
    }

    /** Fen to yuan with two decimals, e.g. "1250" -> "12.50". */
    public static String convertPennyToYuan(String penny) {
        return toYuan(penny).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal toYuan(String penny) {
        try {
            return new BigDecimal(penny.trim()).divide(BigDecimal.valueOf(100));
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /** Full-width characters to half-width (DBC), so mixed text wraps evenly in a TextView. */
    public static String ToDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /** Two-digit clock field, e.g. 5 -> "05". */
    public static String dataLong(long value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
