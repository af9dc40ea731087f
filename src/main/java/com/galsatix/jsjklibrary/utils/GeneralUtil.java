package com.galsatix.jsjklibrary.utils;

import java.util.Locale;

public class GeneralUtil {

    /** Whether the string is an http:// or https:// URL. */
    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String s = url.trim().toLowerCase(Locale.US);
        return s.startsWith("http://") && s.length() > 7 || s.startsWith("https://") && s.length() > 8;
    }
}
