/*
 * Computes the signature value for a JSON request body from its other top-level fields.
 */
package com.galsatix.smartpark.util;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/** Request signature checked by the backend. */
public class SignMapUtils {

    /**
     * Every top-level key except "sign", sorted, joined as key=value with "&"; the upper-case hex
     * MD5 of its UTF-8 bytes.
     */
    public static String getSignature(JSONObject json) {
        List<String> keys = new ArrayList<String>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            // The sign field is left out, so the value can be recomputed on a body that already
            // carries it.
            if (!"sign".equals(key)) {
                keys.add(key);
            }
        }
        // Natural String order puts uppercase before lowercase, so "Z" sorts before "a".
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values use their JSON toString, so nested objects appear as compact JSON and
            // JSONObject.NULL as "null". For example, {b:2,a:1} signs "a=1&b=2".
            sb.append(key).append('=').append(String.valueOf(json.opt(key)));
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                // Masks the byte to 0–255 so each byte gives two hex digits; byte -1 becomes "FF".
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
