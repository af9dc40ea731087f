/*
 * String helpers, chiefly splitting a URL's query into decoded parameters.
 */
package com.galsatix.jsjklibrary.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class StringUtils {

    public static boolean isEmpty(String str) {
        // Only null and zero length count as empty; a single space does not.
        return str == null || str.length() == 0;
    }

    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The query parameters of a URL (between '?' and '#'), decoded, in order. */
    public static Map<String, String> getParameters(String url) {
        Map<String, String> params = new LinkedHashMap<>();
        int start = url == null ? -1 : url.indexOf('?');
        if (start < 0) {
            return params;
        }
        int end = url.indexOf('#', start);
        String query = url.substring(start + 1, end < 0 ? url.length() : end);
        // Example: a?x=1&y=%20b&z#top gives x="1", y=" b" and z="". Empty pairs from && are
        // skipped, and a repeated key keeps its first position but takes its last value.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // Malformed escapes such as %zz make decode return the raw text; a + decodes to a
            // space.
            return s;
        }
    }
}
