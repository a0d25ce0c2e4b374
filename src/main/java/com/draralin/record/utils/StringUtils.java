package com.draralin.record.utils;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text and time formatting shared by the screens, the store and the pen service.
 */
public class StringUtils {

    public static boolean isNotEmpty(String s) {
        return s != null && s.trim().length() > 0;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /** The time stamp of a stored record, "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTime() {
        return now("yyyy-MM-dd HH:mm:ss");
    }

    public static String getNowTime() {
        return getCurrentTime();
    }

    /** The pen's clock as it is set with A+T+: "yyyyMMddHHmmss". */
    public static String getDeviceTime() {
        return now("yyyyMMddHHmmss");
    }

    public static String getTimeString() {
        return getDeviceTime();
    }

    /** The clock of the type-6 pen: seconds since the epoch. */
    public static String getNowTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Seconds as H:mm:ss, or mm:ss under an hour. */
    public static String formatDuration(long seconds) {
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static String formatDuration(long seconds, Context context) {
        return formatDuration(seconds);
    }

    /** A backend time (epoch milliseconds, or already text) as "yyyy-MM-dd HH:mm". */
    public static String formatTime(String time) {
        if (time == null) return "";
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(Long.parseLong(time.trim())));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    /** Seconds as whole minutes. */
    public static String formatTimeLong(long seconds) {
        return String.valueOf(seconds / 60);
    }

    public static String formatText(String text) {
        return text == null ? "" : text.trim();
    }

    public static double toHours(long seconds) {
        return seconds / 3600d;
    }

    public static String formatNumber(String number) {
        try {
            return new DecimalFormat("0.##").format(Double.parseDouble(number));
        } catch (NumberFormatException e) {
            return number;
        }
    }
}
