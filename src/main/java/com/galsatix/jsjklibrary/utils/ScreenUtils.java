/*
 * Converts dp to pixels using the display density.
 */
package com.galsatix.jsjklibrary.utils;

import android.content.Context;

public class ScreenUtils {

    /** dp to pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds the result: 3dp at density 1.5 is 4.5, which gives
        // 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
