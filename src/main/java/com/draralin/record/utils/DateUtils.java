package com.draralin.record.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the account (quota reset / expiry) and of the pen's files.
 */
public class DateUtils {

    public static String formatDate(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    public static String formatDateTime(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
    }

    /** Seconds as mm:ss, or HH:mm:ss from one hour on. */
    public static String formatSeconds(int seconds) {
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * A pen file's time part ("yyyyMMddHHmmss", maybe followed by an extension) as
     * "yyyy-MM-dd HH:mm:ss"; any other text is returned as it is.
     */
    public static String formatFileTime(String fileTime) {
        if (fileTime == null) {
            return "";
        }
        String digits = fileTime.contains(".") ? fileTime.substring(0, fileTime.indexOf('.')) : fileTime;
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            in.setLenient(false);
            Date date = in.parse(digits);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
        } catch (ParseException e) {
            return fileTime;
        }
    }
}
