/*
 * Shows toasts from any thread. Every public method ends in show, which drops null contexts and
 * empty messages and switches to the application context. It then runs the toast at once on the
 * main thread, or otherwise posts it through a main-looper Handler created on first need.
 */
package com.galsatix.smartpark.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/** Toasts; safe to call from any thread (shown on the main thread). */
public class T {

    /**
     * Created under the class lock on the first call from a thread other than the main one, then
     * reused.
     */
    private static Handler sMainHandler;

    public static void showShort(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    /**
     * Checked here because getString needs the context before show can test it.
     */
    public static void showLong(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId), Toast.LENGTH_LONG);
        }
    }

    /** duration: Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). Empty messages are skipped. */
    public static void show(Context context, final CharSequence message, final int duration) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // The posted Runnable holds the application context, so a finishing Activity is not kept
        // alive until the toast runs.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, message, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            synchronized (T.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
            sMainHandler.post(toast);
        }
    }
}
