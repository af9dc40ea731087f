package com.galsatix.smartpark.util;

import android.content.Context;
import android.os.Build;

import java.math.BigInteger;
import java.security.MessageDigest;

/** Device identification. */
public class IdentificationUtils {

    /** Stable device sign ("deviceNo"): MD5 of brand, model and device id. */
    public static String getPhoneSign(Context context) {
        String raw = Build.BRAND + "|" + Build.MODEL + "|" + GlobalUtils.getDeviceId(context);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(raw.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            return raw;
        }
    }
}
