/*
 * Multiplies seconds by 1000 for Date and formats in the device's default time zone, with a new
 * formatter on each call; for example, 3600 gives "01:00" at UTC.
 */
package com.tormetra.wbrowser.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats times given in seconds since the epoch.
 */
public class TimeUtils {
    public static String formatTime(long seconds) {
        return new SimpleDateFormat("HH:mm").format(new Date(seconds * 1000));
    }

    public static String formatDate(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }
}
