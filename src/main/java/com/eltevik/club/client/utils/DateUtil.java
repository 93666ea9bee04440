/*
 * Formats millisecond timestamps in the device's default time zone with Chinese-locale patterns,
 * and counts the whole days between two times.
 */
package com.eltevik.club.client.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {
    private static final long DAY = 24L * 3600 * 1000;

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * 今天的日期 yyyy-MM-dd
     */
    public static String getYMD() {
        return fmtYMD(now());
    }

    public static String fmtYMD(long time) {
        return format("yyyy-MM-dd", time);
    }

    public static String fmtYMDHM(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    public static String fmtYMDHMS(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /**
     * 月日星期，如 03月08日 星期五
     */
    public static String fmtMDW(long time) {
        return format("MM月dd日 EEEE", time);
    }

    /**
     * 两个时间之间相差的天数
     */
    public static int getSubDays(long start, long end) {
        // Integer division truncates, so times 36 hours apart give 1, and an end before start
        // gives a negative count.
        return (int) ((end - start) / DAY);
    }

    private static String format(String pattern, long time) {
        // A new SimpleDateFormat per call means no formatter instance is shared across threads;
        // Locale.CHINA makes EEEE a Chinese weekday name.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
