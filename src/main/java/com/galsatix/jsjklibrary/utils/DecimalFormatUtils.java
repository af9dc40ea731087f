/*
 * Formats a double with one decimal place.
 */
package com.galsatix.jsjklibrary.utils;

import java.util.Locale;

public class DecimalFormatUtils {

    /** One decimal place, e.g. 2.345 -> "2.3". */
    public static String changeOneDecimalPoint(double value) {
        // Locale.US keeps the decimal separator a dot whatever the device language.
        return String.format(Locale.US, "%.1f", value);
    }
}
