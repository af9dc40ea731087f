/*
 * Masks phone numbers for display.
 */
package com.galsatix.jsjklibrary.utils;

public class JSUtils {

    /** Phone number with the middle digits masked: 13812345678 -> 138****5678. */
    public static String getDisplayPhoneNo(String phone) {
        if (phone == null) {
            return "";
        }
        phone = phone.trim();
        // Trimmed input of 7 or more characters is masked; for example, 1234567 becomes
        // 123****4567.
        if (phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
