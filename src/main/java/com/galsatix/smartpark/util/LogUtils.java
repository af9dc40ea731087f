/*
 * Logs at error level; String.valueOf turns a null message into the text "null".
 */
package com.galsatix.smartpark.util;

import android.util.Log;

/** Logging helper. */
public class LogUtils {

    public static void loge(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
