/*
 * Estimates the bottom navigation bar height by comparing the display's full size with the size
 * left to apps.
 */
package com.galsatix.smartpark.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/** Navigation bar metrics. */
public class NavigationBarUtils {

    /** Height in px of the bottom navigation bar (0 when there is none). */
    public static int getBottomStatusHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        Display display = wm.getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        // For example, 2340 real minus 2214 usable gives 126 px. A negative difference is clamped
        // to 0.
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }
}
