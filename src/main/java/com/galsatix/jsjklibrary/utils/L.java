/*
 * Thin wrappers over android.util.Log at debug, error and info level.
 */
package com.galsatix.jsjklibrary.utils;

import android.util.Log;

/** Log shortcuts: message only, tag + message, or the class name as tag. */
public class L {
    /**
     * Tag for the message-only overloads. The Class overloads use the fully qualified class name
     * instead, and info level has only the tag and class forms.
     */
    private static final String TAG = "jsjk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(Class<?> cls, String msg) {
        Log.d(cls.getName(), msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(Class<?> cls, String msg) {
        Log.e(cls.getName(), msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(Class<?> cls, String msg) {
        Log.i(cls.getName(), msg);
    }
}
