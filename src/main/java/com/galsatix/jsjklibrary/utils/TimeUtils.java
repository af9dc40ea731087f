package com.galsatix.jsjklibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date-time strings as the server sends them ("2024-05-01 08:30:00"). */
public class TimeUtils {

    /** Date-time without the fractional ".SSS" part. */
    public static final String DEFAULT_DATE_NODOT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static Date stringFormatToDate(String time, String pattern) throws ParseException {
        if (time == null) {
            throw new ParseException("null date", 0);
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
    }

    /** Epoch milliseconds of a DEFAULT_DATE_NODOT_FORMAT string, 0 if it cannot be parsed. */
    public static long incomeTime(String time) {
        try {
            return stringFormatToDate(time, DEFAULT_DATE_NODOT_FORMAT).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** (a - b) in whole seconds. */
    public static int subtractDateForSecond(Date a, Date b) {
        return (int) ((a.getTime() - b.getTime()) / 1000);
    }

    /** A duration in milliseconds as e.g. "1天2小时5分8秒" (leading zero units left out). */
    public static String changeMillis2SpecFormat(long millis) {
        long s = Math.max(0, millis / 1000);
        long days = s / 86400, hours = s % 86400 / 3600;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (days > 0 || hours > 0) {
            sb.append(hours).append("小时");
        }
        return sb.append(s % 3600 / 60).append("分").append(s % 60).append("秒").toString();
    }
}
