/*
 * Screen size helpers; dip2px only forwards to ScreenUtils, so both give the same pixels for a dp
 * value.
 */
package com.galsatix.jsjklibrary.utils;

import android.content.Context;

public class ScreenUtil {

    /** Screen height in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        return ScreenUtils.dip2px(context, dp);
    }
}
