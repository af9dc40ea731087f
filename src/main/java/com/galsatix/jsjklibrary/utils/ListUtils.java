/*
 * Null-tolerant emptiness checks for lists.
 */
package com.galsatix.jsjklibrary.utils;

import java.util.List;

public class ListUtils {

    public static boolean isEmpty(List<?> list) {
        // A null list counts as empty.
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(List<?> list) {
        return !isEmpty(list);
    }
}
