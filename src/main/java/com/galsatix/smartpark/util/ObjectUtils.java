/*
 * Replaces null with "" or 0.0; a non-null object goes through toString, so 5 becomes "5".
 */
package com.galsatix.smartpark.util;

/** Null replacements. */
public class ObjectUtils {

    public static String nullStrToEmpty(Object value) {
        return value == null ? "" : value.toString();
    }

    public static double nullDoubleToDefault(Double value) {
        return value == null ? 0d : value;
    }
}
